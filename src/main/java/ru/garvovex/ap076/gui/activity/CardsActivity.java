/*
 * Shows one chapter's cards in a horizontal scroller, with a progress line, a first-time help
 * overlay and optional auto-scroll. onCreate reads the chapter id from the intent. If the chapter
 * already has cards it builds them at once; otherwise it asks the server for them, falls back to
 * the archive, and calls initCards from whichever load succeeds. initCards sets the background,
 * fills the scroller with one CardItemView per card and ties item changes to the progress line.
 * onResume reapplies the auto-scroll setting, and going back clears the shared media player and
 * QuestCardSet before leaving.
 */
package ru.garvovex.ap076.gui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.OtherClasses.CustomScroll.CardItemView;
import ru.garvovex.ap076.OtherClasses.CustomScroll.CustomHorizontalScroll;
import ru.garvovex.ap076.OtherClasses.ProgressLine;
import ru.garvovex.ap076.OtherClasses.Tests.QuestCardSet;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.CardsJSON.Card;
import ru.garvovex.ap076.ServerBD.CardsJSON.Cards;
import ru.garvovex.ap076.ServerBD.FeedJSON.Chapter;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.Settings.SettingsActivity;
import ru.garvovex.ap076.util.UserData;

public class CardsActivity extends BaseActivity {

    /**
     * Help overlay; while it is visible, the scroller's beforeChanged veto blocks moving to
     * another card.
     */
    private View help;
    /**
     * Starts empty, then is replaced by the intent extra in onCreate, which may leave it null
     * until the check that follows.
     */
    private String chapterId = "";



    /**
     * Clears the static media player and quest set, then goes to MainActivity when the screen was
     * opened with "fromPush" true, and otherwise to the previous activity.
     */
    @Override
    public void onBackPressed() {
        CardItemView.clearMediaPlayer();
        QuestCardSet.clear();
        if(!getIntent().getBooleanExtra("fromPush",false)){
            toPreviouslyActivity();
        }else{

            startActivity(MainActivity.class,true,true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Guards the auto-scroll setup below against a missing scroller.
        if(scroll==null){return;}

        // Read again on every resume, so a delay or on/off change made in SettingsActivity takes
        // effect on return.
        scroll.autoScroll(UserData.isAutoScrollCards(this));
        if (UserData.isAutoScrollCards(this)) {
            scroll.setAutoScrollParams(CustomHorizontalScroll.ScrollDirection.right, UserData.getAutoScrollCardsDelay(this));
            scroll.startAutoScroll();
        } else {
            scroll.stopAutoScroll();
        }

        // Resets the static flag on CardItemView to false each time this screen resumes.
        CardItemView.activityHasBeenClosed = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cards);


        scroll = findViewById(R.id.custom_scroll);
        progressLine = findViewById(R.id.progress_line);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));

        chapterId = getIntent().getStringExtra("chapterId");
        // A null or blank id shows a toast, clears the quest set and leaves, and the early return
        // skips settings, loading, help and permission setup.
        if(chapterId == null || chapterId.trim().equals("")){
            Toast.makeText(this, "Не указан chapter id", Toast.LENGTH_LONG).show();
            QuestCardSet.clear();
            toPreviouslyActivity();
            return;
        }

        settings = findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsActivity = new Intent(CardsActivity.this, SettingsActivity.class);
                // The "fromCards" extra tells the settings screen it was opened from here.
                settingsActivity.putExtra("fromCards", true);
                startActivity(settingsActivity, true, false);
            }
        });


        ServerData instance = ServerData.getInstance(this);
        // The listener is registered before loadChapterCards is called, so it is in place when the
        // load reports back.
        if (!instance.getFeeds().getChapter(chapterId).hasCards()) {

            Log.i("SNAKE","Карточки для этой главы не загружены. "+chapterId);

            instance.setOnLoadCardsListener(new Chapter.OnLoadCardsListener() {
                @Override
                public void onLoad(Chapter chapter) {

                    Log.i("SNAKE","Карточки для этой главы загружены. Количество: " + chapter.getCards().length+".   "+chapterId);

                    initCards();
                }

                @Override
                public void onError(Chapter chapter) {
                    Log.e("SNAKE","Загрузить карточки с сервера не удалось "+chapterId);
                    // The archive is tried only when the failed server load left the chapter
                    // without cards; its listener is set before loadCardsFromArchive starts.
                    if (!chapter.hasCards()) {
                        chapter.setOnArchiveLoadCardsListener(new Chapter.OnArchiveLoadCardsListener() {
                            @Override
                            public void onLoad(Chapter chapter) {
                                Log.i("SNAKE","Карточки для этой главы загружены из архива. Количество: " + chapter.getCards().length+".   "+chapterId);
                                initCards();
                            }

                            @Override
                            public void onError(Chapter chapter) {
                                // Last fallback failed: auto-scroll is turned off and the media
                                // player is released before leaving. The toast adds the
                                // no-connection note only when hasConnection() is false.
                                scroll.stopAutoScroll();
                                scroll.autoScroll(false);
                                Log.e("SNAKE","Загрузить карточки из архива не удалось "+chapterId);
                                Toast.makeText(CardsActivity.this, "Карточки для этой главы не загружены."
                                        +(hasConnection()?"":" Отсутствует интернет соединение"), Toast.LENGTH_SHORT).show();
                                CardItemView.clearMediaPlayer();
                                toPreviouslyActivity();
                            }
                        });
                        chapter.loadCardsFromArchive();
                    }
                }
            });

            // Starts the server load that ends in one of the callbacks above.
            instance.getFeeds().loadChapterCards(chapterId);

        } else {
            initCards();
        }

        // Mark the first progress step only on the first layout pass
        boolean[] firstLayout = {true};
        // The one-element array lets the lambda change the flag, because a captured local must be
        // effectively final; after the first pass the listener does nothing.
        progressLine.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    if (firstLayout[0]) {
                        progressLine.progress(1);
                    }
                    firstLayout[0] = false;
                }
        );



        help = findViewById(R.id.help);
        help.findViewById(R.id.help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideHelp();
                // The close button and a tap on the overlay both hide it and store that the first
                // visit is over, so the check below shows help only once.
                UserData.edit(CardsActivity.this).setFirstTimeCards(false);
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideHelp();
                UserData.edit(CardsActivity.this).setFirstTimeCards(false);
            }
        });


        if (UserData.isFirstTimeCards(this)) {
            showHelp();
        } else {
            hideHelp();
        }


        // Asks for permissions only when hasPermissions() reports they are missing.
        if (!hasPermissions()) {
            requestPermissions();
        }
    }

    private void showHelp() {
        help.setVisibility(View.VISIBLE);
    }

    private void hideHelp() {
        help.setVisibility(View.GONE);
    }

    private void initQuestCardSet() {
        if(getQuestCards().size()==0){
            return;
        }
    }


    private void initBackground() {
        Chapter chapter = ServerData.getInstance(this).getFeeds().getChapter(chapterId);

        // Kept in a field because Picasso holds targets weakly, and an unreferenced target could
        // be collected before the bitmap arrives.
        backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                scroll.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.i("SNAKE", "background onBitmapFailed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Cards.Background background = chapter.getBackground();

        // With no background the scroller keeps its current one.
        if (background != null) {
            // Server and local paths share the same relative part, e.g. chapter "12" with image
            // "bg.png" ends in "/12/bg.png". The local file is used once the archive is
            // downloaded.
            String url = UserData.getStorageUrl(this) + chapterId + "/" + background.getIphoneImage();
            String localPath =
                    ServerData.getInstance(this).getLanguageContentFolderPath() +
                            "/" + chapterId + "/" + background.getIphoneImage();

            if(UserData.isArchiveDownloaded(this)){
                PhraseBookApplication.picasso.load(new File(localPath)).into(backgroundTarget);
            }else {
                PhraseBookApplication.picasso.load(url).into(backgroundTarget);
            }
        }
    }

    private Target backgroundTarget;

    /**
     * Keeps the chapter's cards that have a quest, in their original order; an empty list means
     * the chapter has none.
     */
    private ArrayList<Card> getQuestCards(){
        ArrayList<Card> quest = new ArrayList<>();
        for (Card card:ServerData.getInstance(this).getFeeds().getChapter(chapterId).getCards()){
            if(card.hasQuest()){
                quest.add(card);
            }
        }
        return quest;
    }


    public String getChapterId() {
        return chapterId;
    }


    /**
     * Requires the chapter's cards to be loaded; it is called either from onCreate or from a load
     * callback.
     */
    private void initCards() {
        initBackground();

        Card[] cards = ServerData.getInstance(this).getFeeds().getChapter(chapterId).getCards();
        CardItemView[] itemViews = new CardItemView[cards.length];
        for (int i = 0; i < cards.length; i++) {
            // Each card gets the chapter id before its view is built from it.
            cards[i].setChapterId(chapterId);

            itemViews[i] = new CardItemView(cards[i], this);
        }

        scroll.setActivity(this);
        scroll.setItems(itemViews);
        scroll.setPixelsForScroll(30);
        scroll.setScrollAnimationTime(200);
        // This 10000 delay applies only until the user's delay replaces it below, when
        // auto-scroll is on.
        scroll.setAutoScrollParams(CustomHorizontalScroll.ScrollDirection.right, 10000);
        scroll.autoScroll(UserData.isAutoScrollCards(this));

        scroll.setOnItemChangedListener(new CustomHorizontalScroll.OnItemChangedListener<CardItemView>() {
            @Override
            public boolean beforeChanged(CardItemView oldView, int nextPosition) {
                // Returning false vetoes the change, so cards cannot move while help is shown.
                return help.getVisibility() == View.GONE;
            }

            @Override
            public void afterChanged(CardItemView newView, int position) {
                // Scroller positions start at 0 and progress steps at 1, so position 0 marks step
                // 1.
                progressLine.progress(position + 1);
            }
        });
        scroll.setOnLeftRightClickListener(new CustomHorizontalScroll.OnLeftRightClickListener() {
            @Override
            public void onLeftClick() {
                scroll.scrollLeft();
            }

            @Override
            public void onRightClick() {
                scroll.scrollRight();
            }
        });


        Log.i("SNAKE", "progressLine.setSize " + cards.length);
        // One step per card, e.g. 5 cards give 5 steps, with step 1 marked for the first card.
        progressLine.setSize(cards.length);
        progressLine.progress(1);



        // Called after items, timings and listeners are set, so init works with the full
        // configuration.
        scroll.init();
        initQuestCardSet();
        // Same auto-scroll logic as in onResume, replacing the 10000 default with the user's delay
        // when it is on.
        scroll.autoScroll(UserData.isAutoScrollCards(this));
        if (UserData.isAutoScrollCards(this)) {
            scroll.setAutoScrollParams(CustomHorizontalScroll.ScrollDirection.right, UserData.getAutoScrollCardsDelay(this));
            scroll.startAutoScroll();
        } else {
            scroll.stopAutoScroll();
        }


    }


    private View back;
    private TextView title;
    private View settings;

    /**
     * Assigned in onCreate before any load starts; the load callbacks and onResume use it.
     */
    private CustomHorizontalScroll scroll;
    private ProgressLine progressLine;

}
