/*
 * Builds the home screen: a banner carousel on top and a vertical list of fragments, one per feed
 * entry, taken from the shared ServerData instance. onCreate wires the toolbar buttons, sets up
 * the carousel from server or saved banners, and then calls init, which clears and rebuilds the
 * fragment list. The refresh path reloads root data and then the remaining data through ServerData
 * callbacks, and calls init again. Each course fragment gets a color from a shuffled copy of the
 * rainbow resource array. After every resume, the push token read in onCreate is registered with
 * the push server through Retrofit.
 */
package ru.garvovex.ap076.gui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.malcdevelop.cyclicview.CyclicAdapter;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.NetworkRetrofit.RequestAPI;
import ru.garvovex.ap076.NetworkRetrofit.Responses.PushRegistration;
import ru.garvovex.ap076.OtherClasses.CustomScroll.BannerItemView;
import ru.garvovex.ap076.OtherClasses.CustomScroll.CustomHorizontalScroll;
import ru.garvovex.ap076.OtherClasses.CustomScroll.CustomHorizontalScrollItem;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.BannersJSON.Banner;
import ru.garvovex.ap076.ServerBD.BannersJSON.Banners;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feed;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feeds;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.Search.SearchActivity;
import ru.garvovex.ap076.gui.activity.Settings.SettingsActivity;
import ru.garvovex.ap076.gui.fragments.FragmentCourse;
import ru.garvovex.ap076.gui.fragments.FragmentStaticBanner;
import ru.garvovex.ap076.util.UserData;
import ru.garvovex.ap076.util.Utils;

/**
 * Экран «Главноейкранное меню».
 */

public class MainActivity extends BaseActivity {

    private LinearLayout container;
    /**
     * Shared ServerData instance whose feeds and config drive init; the listener set on it is
     * replaced at each load stage.
     */
    private ServerData serverData;
    private Feeds feeds;
    private Feed feed;
    private Gson gson;

    private ImageView search;
    private ImageView settings;

    private CustomHorizontalScroll scroll;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View.OnLayoutChangeListener sliderListener;

    private String storage = "";
    /**
     * Read once in onCreate and sent on each resume; it is null when Firebase had no token yet.
     */
    private String pushToken;

    /**
     * Runs after every resume, not only the first, so the token is sent each time the screen
     * returns to the foreground; onCreate has already set pushToken by then.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pushToken != null) {
            Log.i("SNAKE", "Токен получен");
            sendRegistrationToServer(pushToken);
        } else {
            Log.e("SNAKE", "Токен пушей не получен");
        }     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        pushToken = FirebaseInstanceId.getInstance().getToken();
        // Clears the first-launch flag once the main screen is reached; SplashActivity reads this
        // flag when it decides whether to open the language picker.
        UserData.edit(this).setFirstTimeApp(false);

        container = findViewById(R.id.container_main);
        serverData = ServerData.getInstance(this);
        gson = new Gson();

        swipeRefreshLayout = findViewById(R.id.refreshLayoutMain);
        // Refresh runs in two stages: loadRoot, then onLoadRoot calls loadOther, whose own
        // listener rebuilds the screen. The listener is set before loadRoot is called so the root
        // callback reaches it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            /** Обновление данныйх */
            Log.e("AA", "setOnRefreshListener");
            serverData.setOnLoadListener(new ServerData.OnLoadListener() {
                @Override
                public void onLoadRoot() {
                    /** Загрузить дополнительные данные */
                    Log.e("AA", "onLoadRoot");
                    loadOther();
                }

                @Override
                public void onLoadOther() {

                }

                @Override
                public void onError() {
                    Log.e("AA", "onError");
                }
            });
            serverData.loadRoot();

        });
        swipeRefreshLayout.setRefreshing(false);
        // With the layout disabled, the pull gesture does not start the refresh chain above.
        swipeRefreshLayout.setEnabled(false);


        initScroll();

        container.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
        });

        // init reads feeds and config that must already be loaded; SplashActivity opens this
        // screen only from its onLoadOther callback, after both loads.
        init();

        settings = findViewById(R.id.settings_icon_toolbar);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SettingsActivity.class);
                // Finishing means returning from settings cannot pop back to this instance.
                // Search, below, leaves this screen on the stack.
                finish();
            }

        });

        search = findViewById(R.id.search_icon_toolbar);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startActivity(SearchActivity.class);

            }
        });
    }

    /**
     * Banners come from ServerData when present, else from the copy saved in UserData; with
     * neither, the carousel is hidden.
     */
    private void initScroll() {
        ScrollView sc = findViewById(R.id.main_scroll);
        scroll = findViewById(R.id.banner_scroll);
        // Touches on the outer ScrollView are forwarded to the carousel while it reports an active
        // touch; returning false lets the ScrollView still handle the event itself.
        sc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scroll.isHasTouch()) {
                    scroll.scroll(event);
                }
                return false;
            }
        });

        swipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scroll.isHasTouch()) {
                    scroll.scroll(event);
                }
                return false;
            }
        });

        if (ServerData.getInstance(this).getBanners() == null && UserData.getBanners(this) == null) {
            scroll.setVisibility(View.GONE);
        } else {
            Banners banners = ServerData.getInstance(this).getBanners();
            Banners uBanners = UserData.getBanners(this);
            if (banners == null) {
                banners = uBanners;
            }
            Banner[] bList = banners.getBanners();
            // A single banner is stored in both slots so the endless carousel has two items to
            // cycle: one banner gives length 2 and the visible branch, while zero banners give
            // length 0 and the carousel is hidden.
            BannerItemView[] items = new BannerItemView[bList.length == 1 ? 2 : bList.length];
            for (int i = 0; i < bList.length; i++) {
                items[i] = new BannerItemView(bList[i], this);
            }

            if (bList.length == 1) {
                items[1] = items[0];
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int m = (int) Utils.convertDpToPixel(8, getApplicationContext());
            if (items.length > 1 ) {
                scroll.setVisibility(View.VISIBLE);
                scroll.setActivity(this);
                scroll.setItems(items);
                scroll.setPixelsForScroll(30);
                scroll.setScrollAnimationTime(200);
                scroll.setAutoScrollParams(CustomHorizontalScroll.ScrollDirection.right, 3000);
                scroll.autoScroll(true);
                scroll.setItemMargin(m);
                // The expression reduces to 6 * m whatever the screen width: width - (width - 4m)
                // + 2m. With m = 24 px the delta is 144 px.
                scroll.setItemDeltaWidth(metrics.widthPixels - (metrics.widthPixels - m * 2 - m * 2) + m * 2);
                scroll.setEndless(true);
                scroll.setOnItemChangedListener(new CustomHorizontalScroll.OnItemChangedListener() {
                    @Override
                    public boolean beforeChanged(CustomHorizontalScrollItem newView, int newPosition) {
                        return true;
                    }

                    @Override
                    public void afterChanged(CustomHorizontalScrollItem oldView, int oldPosition) {

                    }

                });
                scroll.init();
            }else {
                scroll.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Removes all current fragments, then adds one per feed in feed order. Banner entries get a
     * static banner fragment with the small image URL; others get a course fragment with the feed
     * as JSON, the storage and static server addresses, and a color. Because it runs both from
     * onCreate and after a refresh, the removal step keeps fragments from doubling.
     */
    private void init() {
        feeds = serverData.getFeeds();
        storage = serverData.getConfig().getServers().getStorage();

        int[] colors = getResources().getIntArray(R.array.rainbow);
        Random random = new Random();

        // Each removal is committed before the add transaction is committed, so the removals run
        // first.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // One shuffle per build: colors vary between builds, but no color repeats until the whole
        // palette has been used.
        ArrayList<Integer> colorSequence = getRandomSequence();
        for (int i = 0; i < feeds.length(); i++) {
            feed = feeds.get(i);
            if (feed.isBanner()) {
                transaction.add(R.id.container_main, FragmentStaticBanner.newInstance(feed.getSmallUrl()));
            } else {
                transaction.add(R.id.container_main, FragmentCourse.newInstance(
                        gson.toJson(feed, Feed.class),
                        storage,
                        getRandomColor(colorSequence, i),
                        serverData.getConfig().getServers().getStatic()
                        ));
            }
        }
        transaction.commit();

    }
    /**
     * Maps feed index n onto the palette by subtracting its size until n fits, like n % size. With
     * 7 colors, n = 16 goes to 9, then to 2, and returns colors.get(2). The list must not be
     * empty.
     */
    private int getRandomColor(ArrayList<Integer> colors, int n) {
        if (n >= colors.size()) {
            return getRandomColor(colors, n - colors.size());
        }
        return colors.get(n);
    }

    /**
     * Shuffles the rainbow colors by drawing without replacement: each pass picks a random index
     * in the remaining list, appends that color and removes it. For [a, b, c], draws 1, 0, 0 give
     * [b, a, c]. Each array entry appears exactly once in the output.
     */
    private ArrayList<Integer> getRandomSequence() {
        int[] array = getResources().getIntArray(R.array.rainbow);
        ArrayList<Integer> s = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            s.add(array[i]);
        }
        ArrayList<Integer> out = new ArrayList<>();
        Random random = new Random();
        for (int j = 0; j < array.length; j++) {
            int index = random.nextInt(s.size());
            int color = s.get(index);
            out.add(color);
            s.remove(index);
        }

        return out;
    }

    /**
     * Same shuffle as getRandomSequence, for callers that only hold a Context.
     */
    public static ArrayList<Integer> getRandomColorSequence(Context context) {
        int[] array = context.getResources().getIntArray(R.array.rainbow);
        ArrayList<Integer> s = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            s.add(array[i]);
        }
        ArrayList<Integer> out = new ArrayList<>();
        Random random = new Random();
        for (int j = 0; j < array.length; j++) {
            int index = random.nextInt(s.size());
            int color = s.get(index);
            out.add(color);
            s.remove(index);
        }

        return out;
    }

    private boolean sequenceContainsColor(ArrayList<Integer> seq, int color) {
        for (int i = 0; i < seq.size(); i++) {
            if (seq.get(i) == color) {
                return true;
            }
        }
        return false;
    }

    /**
     * Back press does nothing, so the back button cannot close the home screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Second refresh stage. The listener is replaced before serverData.loadOther starts. Success
     * stops the spinner and rebuilds the list; failure opens the connection error screen and
     * closes this one.
     */
    final void loadOther() {
        serverData.setOnLoadListener(new ServerData.OnLoadListener() {
            @Override
            public void onLoadRoot() {

            }

            @Override
            public void onLoadOther() {
                /** Данные загружены. */
                Log.i("SNAKE", "onLoadOther");
                swipeRefreshLayout.setRefreshing(false);
                init();
            }

            @Override
            public void onError() {
                Log.e("SNAKE", "onErrorLoadOther");
                /** Данные не загружены. */
                startActivity(InternetFailedActivity.class);
                finish();
            }
        });
        serverData.loadOther();
    }

    /**
     * The token is stored locally before the connection check, so it is kept even offline. The
     * time zone ID is URL-encoded, e.g. Europe/Moscow becomes Europe%2FMoscow; UTF-8 is always
     * supported, so the catch does not run.
     */
    private void sendRegistrationToServer(final String token) {
        UserData.edit(getApplicationContext()).setPushToken(token);
        String tz = TimeZone.getDefault().getID();
        Log.i("SNAKE", "tz = " + tz);
        String lang = UserData.getLanguage(getApplicationContext());
        try {
            tz = URLEncoder.encode(tz, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Offline, nothing is sent; the next resume calls this again.
        if (hasConnection()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.push_server))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            RequestAPI api = retrofit.create(RequestAPI.class);
            PushRegistration.Request request = new PushRegistration.Request(token, "ru.garvovex.ap076", tz, lang);
            // Both callbacks only log. Retrofit calls onResponse for any HTTP status, including
            // error codes, so the success log does not show that the server accepted the token.
            api.pushRegistration(request.getParams()).enqueue(new retrofit2.Callback<PushRegistration.Response>() {
                @Override
                public void onResponse(Call<PushRegistration.Response> call, Response<PushRegistration.Response> response) {
                    Log.i("SNAKE", "Токен пушей успешно отправлен");
                }

                @Override
                public void onFailure(Call<PushRegistration.Response> call, Throwable t) {
                    Log.e("SNAKE", "Ошибка отправки токена пушей", t);
                }
            });
        }
    }



    /**
     * Cyclic image adapter that maps each position to an image URL and caches downloaded bitmaps
     * by position, so a view recreated for that position is filled at once.
     */
    public class AdapterSlider extends CyclicAdapter {

        private List<String> images = new ArrayList<>();

        private Map<Integer, Bitmap> imageCache = new HashMap<>();

        private int width;
        private int height;

        private AdapterSlider(List<String> images) {
            this.images = images;
        }

        @Override
        public int getItemsCount() {
            return images.size();
        }

        @Override
        public View createView(int position) {
            ImageView view = new ImageView(getApplicationContext());

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);

            if (params instanceof ViewGroup.MarginLayoutParams) {
                float density = getApplication().getResources().getDisplayMetrics().density;
                int margin = (int) density * 16;
                ((ViewGroup.MarginLayoutParams) params).topMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).leftMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).rightMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = margin;
            }

            view.setLayoutParams(params);

            // On a cache hit the bitmap is set synchronously; otherwise the view stays empty until
            // Picasso delivers, and then the bitmap is cached. A failed load is only logged, so a
            // later createView for that position loads it again.
            if (imageCache.containsKey(position)) {
                Log.e("AA", "Use cached " + position);
                view.setImageBitmap(imageCache.get(position));
            } else {
                String url = images.get(position);
                Log.e("AA", "Start load " + position + " >> " + url);
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        view.setImageBitmap(bitmap);
                        imageCache.put(position, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Log.e("AA", "load failed " + position);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // Keeps a strong reference to the target while Picasso loads
                view.setTag(target);

                Log.e("AA", "set w/h " + width + " " + height);
                // width and height must be set through setScreenParams before views are created.
                PhraseBookApplication.picasso.load(url).resize(width, height).into(target);
            }

            return view;
        }

        @Override
        public void removeView(int position, View v) {

        }

        public void setScreenParams(int width, int height) {
            this.width = width;
            this.height = height;
            Log.e("AA", ">> " + width + " / " + height);
        }


        /**
         * Card size from screen width: 32 dp is subtracted twice from the width in dp, the
         * remainder is scaled back to pixels, and height is 32/75 of width. At 1080 px and density
         * 3, widthDp is 360, w = 1080 * 296 / 360 = 888, and h = 888 * 32 / 75 = 378 after integer
         * division.
         */
        private void getParams() {
            float padd = 16 + 16;


            DisplayMetrics metrics = getApplication().getResources().getDisplayMetrics();


            float widthDp = (float) metrics.widthPixels / metrics.density;
            int w = (int) (metrics.widthPixels * (widthDp - padd - padd) / widthDp);

            int h = w * 32 / 75;

            setScreenParams(w, h);
        }
    }





}
