/*
 * Shows one course card: its title plus up to six chapter tiles, built from a Feed JSON string
 * passed in the arguments. newInstance packs the course JSON, storage URL, static server and color
 * into arguments. onCreateView binds the views in init, reads the arguments, parses the JSON with
 * Gson and fills the tiles in setData. Tiles 1 to 5 show a titled cover and open cards or the
 * subscription screen through Listener. Tile 6 shows its cover under a colored overlay that, like
 * the see-all button, opens the course description.
 */
package ru.garvovex.ap076.gui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.OtherClasses.ChildTest;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feed;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.BaseFragment;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.CourseDescriptionActivity;
import ru.garvovex.ap076.gui.activity.SubscribingActivity;
import ru.garvovex.ap076.util.ImageHelper;
import ru.garvovex.ap076.util.PaddingBackgroundColorSpan;
import ru.garvovex.ap076.util.Utils;

public class FragmentCourse extends BaseFragment {
    private TextView courseName;
    private TextView chapter1Text;
    private TextView chapter2Text;
    private TextView chapter3Text;
    private TextView chapter4Text;
    private TextView chapter5Text;
    private TextView chapter6Text;
    private ImageView chapter1Image;
    private ImageView chapter2Image;
    private ImageView chapter3Image;
    private ImageView chapter4Image;
    private ImageView chapter5Image;
    private ImageView chapter6Image;
    private CardView chapter1;
    private CardView chapter2;
    private CardView chapter3;
    private CardView chapter4;
    private CardView chapter5;
    private CardView chapter6;
    private View fakeView1;
    private View fakeView2;
    private View fakeView3;
    private View fakeView4;
    private View fakeView5;
    private View fakeView6;

    /**
     * Parallel lists in tile order 1 to 6; Listener maps a tapped card back to a chapter index
     * with chapters.indexOf.
     */
    private List<TextView> titles = new ArrayList<>();
    private List<ImageView> images = new ArrayList<>();
    private List<CardView> chapters = new ArrayList<>();
    private List<View> vakeViews = new ArrayList<>();
    /**
     * In dp; it is multiplied by density wherever a pixel radius is needed.
     */
    private int cornerRadius = 3;
    /**
     * Tile side in pixels, computed by getParams in init and used for every cover and for the
     * colored last-tile square.
     */
    private int width;
    private float density;
    private static final String COURSE = "COURSE";
    private static final String STORAGE = "STORAGE";
    private static final String STATIC = "STATIC";
    private static final String COLOR = "COLOR";
    private Feed feed;
    private String course;
    private String staticServer;
    private String storage;
    private int color;
    private Gson gson = new Gson();
    private Listener listener = new Listener();
    /**
     * Overlay over the sixth tile; it is visible only when the course has at least six chapters.
     */
    private RelativeLayout lastChapter;
    private ImageView lastImage;




    /**
     * The feed travels as a JSON string and is parsed again in each onCreateView.
     */
    public static FragmentCourse newInstance(String str, String storage, int color, String staticServer) {
        FragmentCourse fragment = new FragmentCourse();
        Bundle args = new Bundle();
        args.putString(COURSE, str);
        args.putString(STORAGE, storage);
        args.putString(STATIC, staticServer);
        args.putInt(COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    private void getRes(Bundle args){
        course = args.getString(COURSE);
        storage = args.getString(STORAGE);
        staticServer = args.getString(STATIC);
        color = args.getInt(COLOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        init(view);
        // init runs before the arguments are read; the see-all listener reads course,
        // staticServer, storage and color only when tapped, by which time getRes has set them.
        getRes(getArguments());
        feed = gson.fromJson(course, Feed.class);
        // density must be set before setData, since the corner radii in setData and in load's
        // callback multiply by it.
        density = getContext().getResources().getDisplayMetrics().density;
        setData(feed);
        return view;
    }

    private void setData(Feed feed){
        courseName.setText(feed.getTitle());
        // Hides the tiles that have no chapter. For example, a feed with 3 chapters hides tiles 4
        // to 6 (indexes 3, 4 and 5).
        for (int i = 0; i < 6; i++) {
            if (i > feed.getChapters().length - 1) {
                chapters.get(i).setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < feed.getChapters().length; i++) {
            // Chapters past the sixth are ignored, and only tiles still visible get filled.
            if (i < 6 && chapters.get(i).getVisibility() == View.VISIBLE) {
                if (i != 5) {
                    setText(titles.get(i), feed.getChapters()[i].getTitle());
                    Log.e("AA", "LOAD " + storage + "/" + feed.getChapters()[i].getId() + "/chapter.jpg");
                    load(images.get(i), storage + "/" + feed.getChapters()[i].getId() + "/chapter.jpg", width, cornerRadius);
                    // Each of the first five tiles hides the overlay; when a sixth chapter exists,
                    // its branch runs last and makes the overlay visible again.
                    lastChapter.setVisibility(View.INVISIBLE);
                    chapters.get(i).setOnClickListener(listener);
                }else{
                    Log.e("AA", "LOAD " + storage + "/" + feed.getChapters()[i].getId() + "/chapter.jpg");
                    load(images.get(i), storage + "/" + feed.getChapters()[i].getId() + "/chapter.jpg", width, cornerRadius);
                    // The sixth tile's title is hidden, and that tile's card gets no Listener;
                    // taps on it go to the overlay's description link.
                    titles.get(i).setVisibility(View.INVISIBLE);
                    lastChapter.setVisibility(View.VISIBLE);
                    lastChapter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), CourseDescriptionActivity.class)
                                    .putExtra("feed", course)
                                    .putExtra("server", staticServer)
                                    .putExtra("storage", storage)
                                    .putExtra("color", color));
                        }
                    });
                    // A width-by-width square in the course color, rounded by cornerRadius *
                    // density pixels. For example, 3 dp at density 2 gives 6 pixels.
                    Bitmap image = ImageHelper.createImage(width, width, color);
                    Bitmap roundedImage = ImageHelper.getRoundedCornerBitmap(image, (int) (cornerRadius * density));
                    lastImage.setImageBitmap(roundedImage);
                }
            }
        }
    }





    /**
     * Converts the current size from pixels with Utils.convertPixelsToDp, then takes 4 off once if
     * any space-separated word is longer than 10 characters. For example, a converted size of 16
     * with a 12-letter word gives 12. The result is passed to setTextSize, which reads it as sp.
     */
    private float lineCorrect(String txt, float initialSize){
        ArrayList<String> words = new ArrayList<>(Arrays.asList(txt.split(" ")));
        float newSize = Utils.convertPixelsToDp(initialSize, getContext());
        for (String str : words) {
            if (str.length() > 10) {
                newSize -= 4;
                break;
            }
        }
        return newSize;
    }

    /**
     * Attached only to tiles 1 to 5, and only for existing chapters, so i is always a valid index
     * into the feed's chapters. The subscription check and the activity start go through
     * BaseActivity.current rather than this fragment's activity.
     */
    class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int i = chapters.indexOf(v);
            Log.i("koq", "final_i: "+i);
            if (!BaseActivity.current.hasSubscribe() && !feed.getChapters()[i].isFree()) {
                Intent intentSub = new Intent(getActivity(), SubscribingActivity.class);
                intentSub.putExtra("title", feed.getChapters()[i].getTitle());
                intentSub.putExtra("chapterId", feed.getChapters()[i].getId());
                intentSub.putExtra("toCard", true);
                // Same gate as the search screen: the subscription screen opens only after the
                // ChildTest dialog succeeds, and cancel just closes the dialog.
                if (getResources().getBoolean(R.bool.child_test)) {
                    ChildTest.getInstance(getContext()).setEvents(new ChildTest.Events() {
                        @Override
                        public void success(AlertDialog alertDialog) {
                            alertDialog.dismiss();
                            BaseActivity.current.startActivity(intentSub, true, false);
                        }

                        @Override
                        public void cancel(AlertDialog alertDialog) {
                            alertDialog.dismiss();
                        }
                    }).show();
                } else {
                    BaseActivity.current.startActivity(intentSub, true, false);
                }
                Log.i("SNAKE", "Подписка не оформлена");
            } else {

                Log.i("SNAKE", "Подписка оформлена");
                Intent intentCard = new Intent(getActivity(), CardsActivity.class);
                intentCard.putExtra("title", feed.getChapters()[i].getTitle());
                intentCard.putExtra("chapterId", feed.getChapters()[i].getId());
                BaseActivity.current.startActivity(intentCard, true, false);
            }
        }
    }



    /**
     * Binds the tile views, wires the see-all button, rebuilds the tile lists and sizes every
     * cover square from the screen width.
     */
    private void init(View view){
        courseName = view.findViewById(R.id.course_name);
        chapter1Text = view.findViewById(R.id.chapter1_text);
        chapter2Text = view.findViewById(R.id.chapter2_text);
        chapter3Text = view.findViewById(R.id.chapter3_text);
        chapter4Text = view.findViewById(R.id.chapter4_text);
        chapter5Text = view.findViewById(R.id.chapter5_text);
        chapter6Text = view.findViewById(R.id.chapter6_text);
        chapter1Image = view.findViewById(R.id.chapter1_image);
        chapter2Image = view.findViewById(R.id.chapter2_image);
        chapter3Image = view.findViewById(R.id.chapter3_image);
        chapter4Image = view.findViewById(R.id.chapter4_image);
        chapter5Image = view.findViewById(R.id.chapter5_image);
        chapter6Image = view.findViewById(R.id.chapter6_image);
        chapter1 = view.findViewById(R.id.chapter1);
        chapter2 = view.findViewById(R.id.chapter2);
        chapter3 = view.findViewById(R.id.chapter3);
        chapter4 = view.findViewById(R.id.chapter4);
        chapter5 = view.findViewById(R.id.chapter5);
        chapter6 = view.findViewById(R.id.chapter6);
        fakeView1 = view.findViewById(R.id.fake_view1);
        fakeView2 = view.findViewById(R.id.fake_view2);
        fakeView3 = view.findViewById(R.id.fake_view3);
        fakeView4 = view.findViewById(R.id.fake_view4);
        fakeView5 = view.findViewById(R.id.fake_view5);
        view.findViewById(R.id.course_see_all).setOnClickListener(v -> startActivity(new Intent(getActivity(), CourseDescriptionActivity.class)
                .putExtra("feed", course)
                .putExtra("server", staticServer)
                .putExtra("storage", storage)
                .putExtra("color", color)));
        // The lists outlive the view, so a recreated view replaces the old view's entries.
        titles.clear();
        images.clear();
        chapters.clear();
        titles.add(chapter1Text);
        titles.add(chapter2Text);
        titles.add(chapter3Text);
        titles.add(chapter4Text);
        titles.add(chapter5Text);
        titles.add(chapter6Text);
        images.add(chapter1Image);
        images.add(chapter2Image);
        images.add(chapter3Image);
        images.add(chapter4Image);
        images.add(chapter5Image);
        images.add(chapter6Image);
        chapters.add(chapter1);
        chapters.add(chapter2);
        chapters.add(chapter3);
        chapters.add(chapter4);
        chapters.add(chapter5);
        chapters.add(chapter6);
        // All six covers share one LayoutParams object sized width by width, and all five
        // placeholder views share another.
        width = getParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        chapter1Image.setLayoutParams(params);
        chapter2Image.setLayoutParams(params);
        chapter3Image.setLayoutParams(params);
        chapter4Image.setLayoutParams(params);
        chapter5Image.setLayoutParams(params);
        chapter6Image.setLayoutParams(params);
        RelativeLayout.LayoutParams fakeViewParams = new RelativeLayout.LayoutParams(width,  width);
        fakeView1.setLayoutParams(fakeViewParams);
        fakeView2.setLayoutParams(fakeViewParams);
        fakeView3.setLayoutParams(fakeViewParams);
        fakeView4.setLayoutParams(fakeViewParams);
        fakeView5.setLayoutParams(fakeViewParams);
        lastChapter = view.findViewById(R.id.last_chapter);
        lastImage = view.findViewById(R.id.last_chapter_image);
    }

    /**
     * Loads into a custom Target so the bitmap can be rounded before display. The radius is scaled
     * by the bitmap's own width over the tile width, so the corner looks the same once the image
     * is fitted to the tile. For example, corner 3, density 2, a 600 px bitmap and a 300 px tile
     * give 12 px, which appears as 6 px on screen.
     */
    private void load(final ImageView img, final String link, final int width, final int corner){
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap roundedImage = ImageHelper.getRoundedCornerBitmap(bitmap, (int) (corner * density * ((float)bitmap.getWidth()/(float)width)));
                img.setImageBitmap(roundedImage);
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e("AA", "load failed "+link);
                img.setImageDrawable(errorDrawable);
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                img.setImageDrawable(placeHolderDrawable);
            }
        };
        // Picasso holds targets weakly; the tag keeps this one alive until the load ends
        img.setTag(target);
        PhraseBookApplication.picasso
                .load(link)
                .placeholder(getContext().getResources().getDrawable(R.drawable.loader_animation_large))
                .error(getContext().getResources().getDrawable(R.drawable.image_error_large))
                .into(target);
    }

    /**
     * Draws the title over a background of the course color, using PaddingBackgroundColorSpan
     * across the whole string. The text is shrunk when a word is long.
     */
    private void setText(TextView textView, String str){
        // Shadow radius 10 with a fully transparent color.
        textView.setShadowLayer(10, 0, 0, Color.TRANSPARENT);
        textView.setPadding(10, 10, 10, 10);
        Spannable word = new SpannableString(str);
        word.setSpan(new PaddingBackgroundColorSpan(color, 10), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        float textSize = lineCorrect(str, textView.getTextSize());
        textView.setTextSize(textSize);
        textView.setText(word);
    }

    /**
     * Splits the screen into two columns after taking 32 + 32 + 16 dp of margins, then converts
     * the column back to pixels. For example, 1080 px at density 3 is 360 dp, so (360 − 80) / 2 =
     * 140 dp, and 1080 * 140 / 360 = 420 px.
     */
    private int getParams(){
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float coloumnWidth;
        float dpWidth = metrics.widthPixels / metrics.density;
        coloumnWidth = (dpWidth - 32 - 32 - 16)/2;
        return (int) ((metrics.widthPixels * coloumnWidth) / dpWidth);
    }
}
