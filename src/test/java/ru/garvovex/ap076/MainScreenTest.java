package ru.garvovex.ap076;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import ru.garvovex.ap076.OtherClasses.CustomScroll.CustomHorizontalScroll;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feed;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.gui.activity.Search.SearchActivity;
import ru.garvovex.ap076.gui.fragments.FragmentCourse;
import ru.garvovex.ap076.gui.fragments.FragmentStaticBanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: banner strip, feed of courses and static banners, settings and search icons. */
public class MainScreenTest extends AppTestBase {

    /** Follows SplashActivity to the main screen, as StartTest does. */
    static MainActivity openMain() {
        return (MainActivity) follow(start(SplashActivity.class, new Intent()));
    }

    /** True once Picasso has put a downloaded picture in the view (placeholders and errors are shapes). */
    static boolean loaded(View view, int imageId) {
        return ((ImageView) view.findViewById(imageId)).getDrawable() instanceof BitmapDrawable;
    }

    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(view, id));
        return texts;
    }

    /** What the activity started last: the class's simple name, the course id, chapter id, title and toCard it was given; or "none". */
    static String opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return "none";
        String s = next.getComponent().getClassName().replaceAll(".*\\.", "");
        if (next.hasExtra("feed")) s += " " + new Gson().fromJson(next.getStringExtra("feed"), Feed.class).getId();
        if (next.hasExtra("chapterId")) s += " " + next.getStringExtra("chapterId") + " " + next.getStringExtra("title");
        return next.getBooleanExtra("toCard", false) ? s + " toCard" : s;
    }

    /** Answers the parental check (ChildTest) that must be showing: the right variant of its sum, or a wrong one. */
    static void answerParentalCheck(boolean right) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("parental check shown", dialog.isShowing());
        String[] e = shadowOf(dialog).getTitle().toString().split(" ");
        int a = Integer.parseInt(e[0]);
        int b = Integer.parseInt(e[2]);
        String answer = String.valueOf(e[1].equals("+") ? a + b : e[1].equals("-") ? a - b : a * b);
        CharSequence[] variants = shadowOf(dialog).getItems();
        int i = 0;
        while (variants[i].toString().equals(answer) != right) i++;
        shadowOf(dialog).clickOnItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static List<String> tapEachBanner(MainActivity main, ViewGroup row) {
        List<String> taps = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).performClick();
            taps.add(opened(main));
        }
        return taps;
    }

    /** The strip shows the stub's banners with their pictures; a tap opens the banner's chapter or course; it moves on by itself. */
    @Test
    public void bannerStripOpensEachBannersChapterOrCourseAndScrollsByItself() {
        MainActivity main = openMain();
        CustomHorizontalScroll<?> strip = main.findViewById(R.id.banner_scroll);
        ViewGroup row = strip.findViewById(R.id.scroll);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(3, strip.getItems().length);
        assertEquals(5, row.getChildCount());
        waitWithClock(() -> IntStream.range(0, 5).allMatch(i ->
                ((ImageView) ((ViewGroup) row.getChildAt(i)).getChildAt(0)).getDrawable() instanceof BitmapDrawable));
        // Banners 1 (chapter 101), 2 (course c20), 3 (subscribe: opens nothing) in a ring; the timer may already have moved the centre.
        List<String> cycle = Arrays.asList("CardsActivity 101 Greetings", "CourseDescriptionActivity c20", "none");
        List<String> taps = tapEachBanner(main, row);
        int k = cycle.indexOf(taps.get(2));
        for (int j = 0; j < 5; j++) assertEquals(cycle.get((k + j + 1) % 3), taps.get(j));
        View centre = row.getChildAt(2);
        waitFor(() -> row.getChildAt(2) != centre);
        row.getChildAt(2).performClick();
        assertEquals(cycle.get((k + 1) % 3), opened(main));
    }

    /** A single banner fills both slots of the endless strip, which then shows it everywhere. */
    @Test
    public void oneBannerFillsTwoSlots() throws Exception {
        File content = copyOfContent();
        Files.write(new File(content, "en/banners.json").toPath(), ("{\"banners\": [{\"id\": \"2\", "
                + "\"small_url\": \"http://127.0.0.1:8080/en/banners/2.jpg\", \"large_url\": \"http://127.0.0.1:8080/en/banners/2.jpg\", "
                + "\"action\": \"course\", \"action_key\": \"c20\"}]}").getBytes(StandardCharsets.UTF_8));
        serve(content);
        MainActivity main = openMain();
        CustomHorizontalScroll<?> strip = main.findViewById(R.id.banner_scroll);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getItems().length);
        assertSame(strip.getItems()[0], strip.getItems()[1]);
        assertEquals(Collections.nCopies(5, "CourseDescriptionActivity c20"), tapEachBanner(main, strip.findViewById(R.id.scroll)));
    }

    /** The feed: a course fragment per course (title, up to six tiles with pictures, the sixth a "see all" tile), the static banner between. */
    @Test
    public void feedShowsCoursesWithTheirTilesAndTheStaticBanner() {
        MainActivity main = openMain();
        List<Fragment> feed = main.getSupportFragmentManager().getFragments();
        assertEquals(3, feed.size());
        assertTrue(feed.get(0) instanceof FragmentCourse && feed.get(1) instanceof FragmentStaticBanner && feed.get(2) instanceof FragmentCourse);
        View basics = feed.get(0).getView();
        View banner = feed.get(1).getView();
        View travel = feed.get(2).getView();
        int[] tiles = {R.id.chapter1, R.id.chapter2, R.id.chapter3, R.id.chapter4, R.id.chapter5, R.id.chapter6};
        int[] images = {R.id.chapter1_image, R.id.chapter2_image, R.id.chapter3_image, R.id.chapter4_image, R.id.chapter5_image, R.id.chapter6_image};
        assertEquals(Arrays.asList("Basics", "Greetings", "Quest: At the café", "Numbers", "Directions", "Shopping"), texts(basics,
                R.id.course_name, R.id.chapter1_text, R.id.chapter2_text, R.id.chapter3_text, R.id.chapter4_text, R.id.chapter5_text));
        // Seven chapters: the sixth tile keeps its picture under the coloured "see all" tile.
        assertEquals(View.INVISIBLE, basics.findViewById(R.id.chapter6_text).getVisibility());
        assertEquals(View.VISIBLE, basics.findViewById(R.id.last_chapter).getVisibility());
        assertTrue(loaded(basics, R.id.last_chapter_image));
        // Three chapters: three tiles, no "see all" tile.
        assertEquals(Arrays.asList("Travel", "At the airport", "Taxi", "Restaurant"),
                texts(travel, R.id.course_name, R.id.chapter1_text, R.id.chapter2_text, R.id.chapter3_text));
        for (int i = 0; i < 6; i++) assertEquals(i < 3 ? View.VISIBLE : View.GONE, travel.findViewById(tiles[i]).getVisibility());
        assertEquals(View.INVISIBLE, travel.findViewById(R.id.last_chapter).getVisibility());

        waitWithClock(() -> {
            for (int i = 0; i < 6; i++) if (!loaded(basics, images[i]) || i < 3 && !loaded(travel, images[i])) return false;
            return loaded(banner, R.id.static_banner);
        });
    }

    /** The search icon opens search; the settings icon opens settings and closes the main screen. */
    @Test
    public void iconsOpenSearchAndSettings() {
        MainActivity main = openMain();
        main.findViewById(R.id.search_icon_toolbar).performClick();
        assertTrue(follow(main) instanceof SearchActivity);
        assertFalse(main.isFinishing());
        main.findViewById(R.id.settings_icon_toolbar).performClick();
        assertEquals("SettingsActivity", opened(main));
        assertTrue(main.isFinishing());
    }
}
