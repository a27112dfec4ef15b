/*
 * Builds a language picker from the option list of the ServerData root, with one radio button per
 * option and a flag image loaded through Picasso and cached per icon string. When the root's
 * localize flag is 1, tapping an option retitles the screen in that language through LanguageData.
 * The continue button saves the chosen language in UserData, replaces the chooser with a loader
 * and calls ServerData.loadOther. The listener then opens MainActivity on success or
 * InternetFailedActivity on error. The saved language preselects its option, and otherwise the
 * first one is checked.
 */
package ru.garvovex.ap076.gui.activity;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.RootJSON.Root;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.LoadCallback;
import ru.garvovex.ap076.util.CustomLoader;
import ru.garvovex.ap076.util.Shaper;
import ru.garvovex.ap076.util.UserData;

public class ChooseLangActivity extends BaseActivity implements LoadCallback {


    private RadioGroup radioGroup;
    private RelativeLayout screeenLoader;
    private LinearLayout screenChooseLang;
    private CustomLoader customLoader;
    private Button continueButton;
    private TextView title,description;
    private ServerData serverData;
    private String langId;
    /**
     * Picasso keeps only weak references to a Target, so each anonymous target is held here for
     * the activity's lifetime; otherwise it could be collected before its bitmap arrives.
     */
    private List<Target> targets = new ArrayList<>();
    private Root root;
    private Target target;
    /**
     * Keyed by icon string and filled only in onBitmapLoaded with the shaped bitmap, so a later
     * option with the same icon reuses it once the first load has been delivered.
     */
    private Map<String, Bitmap> imageCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The localize flag is read only when ServerData reports an instance: 0 applies the device
        // language, and any other value falls back to the saved user language, as happens when
        // there is no instance.
        if(!ServerData.isInstance()) {
            setLang(UserData.getLanguage(this));
        } else {
            if(ServerData.getInstance().getRoot().getLocalize()==0) {
                setLang(getDeviceLang());
            } else {
                setLang(UserData.getLanguage(this));
            }
        }
        setContentView(R.layout.activity_choose_lang);

        // root is read once here and drives the loop, while both click handlers read
        // serverData.getRoot() again for the localize flag.
        serverData = ServerData.getInstance(this);
        root = serverData.getRoot();

        AnimationUtils.loadAnimation(this, R.anim.rotate_center);

        radioGroup = findViewById(R.id.radio_group_choose_lang);
        customLoader = findViewById(R.id.loader);
        screeenLoader = findViewById(R.id.screen_choose_lang_animation);
        screenChooseLang = findViewById(R.id.screen_choose_lang);
        continueButton = findViewById(R.id.button_confirm_choose_lang);

        title = findViewById(R.id.title);
        description = findViewById(R.id.description);


        // With density 2.75 the padding is 19 px.
        int RB_PADDING_DP = 7;
        final float SCALE = getApplication().getResources().getDisplayMetrics().density;
        int rbPaddingPx = (int) (SCALE * RB_PADDING_DP);

        LinearLayout.LayoutParams rbParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{android.R.attr.state_enabled} // unchecked

                },
                new int[] {
                        getResources().getColor(R.color.colorAccent),
                        getResources().getColor(R.color.radio_button_idle)
                }
        );
        Log.e("AA","root "+root+" "+root.getOptions().length);
        // Saved language id, compared against each option id to decide which button starts
        // checked.
        langId = UserData.getLanguage(this);

        // Clearing the group makes child index i match option i, which the preselection lookup and
        // the continue handler's indexOfChild both rely on.
        radioGroup.removeAllViews();

        boolean exists = false;
        for (int i = 0; i < root.getOptions().length; i++) {
            // Copy of i for the click listener, which runs only after the loop has finished.
            final int optionIndex = i;
            final RadioButton rb = new RadioButton(getApplicationContext());
            // The two leading spaces separate the label from the flag drawn on its left.
            rb.setText("  " + root.getOptions()[i].getTitle());
            rb.setTextColor(Color.BLACK);
            rb.setPadding(0, rbPaddingPx, 0, rbPaddingPx);
            // RTL direction puts the radio circle at the far end, while left gravity keeps the
            // label next to the flag.
            rb.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            rb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rb.setLayoutParams(rbParams);
            rb.setButtonTintList(colorStateList);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("SNAKE",rb.getText()+" onCheckedChanged = "+rb.isChecked());
                    // Retitles only when the server enables localization; otherwise the texts stay
                    // in the language set at the start of onCreate.
                    if(serverData.getRoot().getLocalize()==1) {
                        changeLanguage(root.getOptions()[optionIndex].getId());
                    }
                }
            });

            loadFlag(root.getOptions()[i].getIcon(), rb, targets, i);
            radioGroup.addView(rb);

            // If more than one option matches, the group keeps only the last match checked,
            // because checking a child unchecks the others.
            if (root.getOptions()[i].getId().equals(langId)) {
                RadioButton rbb = (RadioButton) radioGroup.getChildAt(i);
                rbb.setChecked(true);
                exists = true;
            }
        }
        // fall back to the first language when the saved one is not offered
        if(!exists && radioGroup.getChildCount() > 0) {
            RadioButton rbb = (RadioButton) radioGroup.getChildAt(0);
            rbb.setChecked(true);
        }

        continueButton.setOnClickListener(v -> {
            // RadioGroup gives children added without an id a generated one, so this id resolves
            // back to the button; with nothing checked it is -1 and indexOfChild then returns -1.
            int selectedId = radioGroup.getCheckedRadioButtonId();

            // find the radiobutton by returned id
            View radioButton = radioGroup.findViewById(selectedId);
            int idx = radioGroup.indexOfChild(radioButton);
            // The position is shifted to be 1-based, so the chosen option is read at idx-1; for
            // example, the third button gives idx 3 and options[2]. With nothing checked it is 0.
            idx++;
            Log.i("SNAKE","Выбран язык на позиции "+idx);
            if(idx!=0) {

                // The content language always follows the chosen option, while the interface
                // language does so only when localize is 1 and otherwise becomes the device
                // language.
                UserData.edit(this).setContentLanguage(root.getOptions()[idx-1].getId());
                if(serverData.getRoot().getLocalize()==1) {
                    UserData.edit(this).setLanguage(root.getOptions()[idx-1].getId());
                } else {
                    UserData.edit(this).setLanguage(getDeviceLang());
                }
                // The list is hidden and the loader started before the request, so the chooser is
                // not shown while loading runs.
                screenChooseLang.setVisibility(View.INVISIBLE);
                screeenLoader.setVisibility(View.VISIBLE);
                customLoader.show();
                // The listener is registered before loadOther is called, so its callbacks reach
                // this activity.
                serverData.setOnLoadListener(new ServerData.OnLoadListener() {
                    @Override
                    public void onLoadRoot() {

                    }

                    @Override
                    public void onLoadOther() {
                        Log.e("SNAKE","ChooseLangActivity onLoadOther");
                        // Finishing after the start removes the chooser from the back stack.
                        startActivity(MainActivity.class);
                        finish();
                    }

                    @Override
                    public void onError() {
                        Log.e("SNAKE","ChooseLangActivity loadOther onError");
                        // Each failed part reports; the error screen opens once.
                        if (isFinishing()) return;
                        startActivity(InternetFailedActivity.class);
                        finish();
                    }
                });
                serverData.loadOther();
            }
        });

    }

    private void loadFlag(String icon, RadioButton rb, List<Target> targets, int i) {
        // On a cache hit the stored bitmap gets the same bounds as a fresh load, and no Picasso
        // request is made.
        if(imageCache.containsKey(icon)) {
            Log.e("AA","Use cached "+icon);
            Bitmap cached = imageCache.get(icon);

            Drawable icondDrawable = new BitmapDrawable(getResources(), cached);
            icondDrawable.setBounds(0, 0, 150, 150);
            rb.setCompoundDrawables(icondDrawable, null, null, null);
            return;
        }

        targets.add(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The downloaded bitmap goes through Shaper with the round launcher drawable at
                // 100 by 100, then is drawn at a fixed 150 by 150 pixels, a size that ignores
                // screen density.
                final Bitmap bm = Shaper.shape(ChooseLangActivity.this, bitmap, R.drawable.ic_launcher_round, 100, 100);
                Drawable icondDrawable = new BitmapDrawable(getResources(), bm);
                icondDrawable.setBounds(0, 0, 150, 150);
                rb.setCompoundDrawables(icondDrawable, null, null, null);
                // Only loaded bitmaps are cached; a failed load just logs and leaves the button
                // without a flag.
                imageCache.put(icon,bm);
            }


            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e("AA","load failed "+icon);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }


        });
        // A flag taken from the cache above adds no target, so the one just added is the last.
        PhraseBookApplication.picasso.load(icon).into(targets.get(targets.size() - 1));
    }



    /**
     * Empty: LoadCallback is implemented, but this screen does nothing when it is called.
     */
    @Override
    public void callbackCall() {

    }

    /**
     * Maps a two-letter code to this screen's title, description and continue texts from string
     * resources; seven codes are known, and any other code gives empty strings.
     */
    private class LanguageData {

        private String lang;

        public LanguageData(String lang) {
            this.lang = lang;

        }

        public String getTitle() {
            switch (lang) {
                case "en":
                    return getResources().getString(R.string.lang_title_en);
                case "ru":
                    return getResources().getString(R.string.lang_title_ru);
                case "zh":
                    return getResources().getString(R.string.lang_title_zh);
                case "de":
                    return getResources().getString(R.string.lang_title_de);
                case "fr":
                    return getResources().getString(R.string.lang_title_fr);
                case "pt":
                    return getResources().getString(R.string.lang_title_pt);
                case "es":
                    return getResources().getString(R.string.lang_title_es);
            }
            return "";
        }

        public String getDescription() {
            switch (lang) {
                case "en":
                    return getResources().getString(R.string.lang_description_en);
                case "ru":
                    return getResources().getString(R.string.lang_description_ru);
                case "zh":
                    return getResources().getString(R.string.lang_description_zh);
                case "de":
                    return getResources().getString(R.string.lang_description_de);
                case "fr":
                    return getResources().getString(R.string.lang_description_fr);
                case "pt":
                    return getResources().getString(R.string.lang_description_pt);
                case "es":
                    return getResources().getString(R.string.lang_description_es);
            }
            return "";
        }

        public String getContinue() {
            switch (lang) {
                case "en":
                    return getResources().getString(R.string.lang_continue_en);
                case "ru":
                    return getResources().getString(R.string.lang_continue_ru);
                case "zh":
                    return getResources().getString(R.string.lang_continue_zh);
                case "de":
                    return getResources().getString(R.string.lang_continue_de);
                case "fr":
                    return getResources().getString(R.string.lang_continue_fr);
                case "pt":
                    return getResources().getString(R.string.lang_continue_pt);
                case "es":
                    return getResources().getString(R.string.lang_continue_es);
            }
            return "";
        }
    }

    /**
     * Called from an option click with that option's id; an id outside LanguageData's seven codes
     * blanks all three texts.
     */
    private void changeLanguage(String newLang) {
        LanguageData languageData = new LanguageData(newLang);
        continueButton.setText(languageData.getContinue());
        title.setText(languageData.getTitle());
        description.setText(languageData.getDescription());

    }

}
