/*
 * Drives the cards screen end to end on top of AppTestBase. Each test starts the app from the
 * splash screen, follows it to the main screen, and opens a chapter tile or starts the cards
 * screen from a built intent. It then pages with arrow taps and synthetic swipes and reads state
 * back through reflection on private view fields. Timing comes from the shadow main looper's clock
 * through idleFor, while waitFor covers work done on other threads. The @Before step clears the
 * singletons and static state, so no sound manager, card player or quest score carries over from
 * one test to the next.
 */
package ru.garvovex.ap076;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.garvovex.ap076.OtherClasses.CustomScroll.CardItemView;
import ru.garvovex.ap076.OtherClasses.CustomScroll.CustomHorizontalScroll;
import ru.garvovex.ap076.OtherClasses.SoundManager;
import ru.garvovex.ap076.OtherClasses.Tests.QuestCardSet;
import ru.garvovex.ap076.OtherClasses.UnZipArchiveAsync;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.gui.activity.SubscribingActivity;
import ru.garvovex.ap076.gui.activity.Settings.SettingsActivity;
import ru.garvovex.ap076.gui.fragments.FragmentCourse;
import ru.garvovex.ap076.util.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cards screen: chapters of the stub opened from the main screen, paged, answered and heard. */
public class CardsTest extends AppTestBase {

    /** Every MediaPlayer the app creates, by its data source (a file path or a raw resource). */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void resetCards() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The SoundManager singleton keeps the first context it was given, so it is cleared so
        // that each test's application gets its own.
        resetStatic(SoundManager.class, "instance");
        CardItemView.clearMediaPlayer();
        QuestCardSet.clear();
        // Every source reports a 10000 ms duration and no preparation delay, so a player prepares
        // at once and does not finish unless the clock moves ten seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Records every player as it is created, so played() and player() can see players that the
        // app creates and releases itself.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static MainActivity startApp() {
        // The splash screen is followed to whatever it starts; the cast expects that screen to be
        // the main one.
        return (MainActivity) follow(start(SplashActivity.class, new Intent()));
    }

    /** Taps the n-th chapter tile (1-based) of the Basics course and waits for the cards. */
    static CardsActivity openTile(MainActivity main, int tile) {
        Fragment basics = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the first FragmentCourse found; later course fragments are ignored.
            if (f instanceof FragmentCourse && basics == null) basics = f;
        }
        // Only tiles 1 and 2 are mapped, so any other number fails with an index error.
        int[] tiles = {R.id.chapter1, R.id.chapter2};
        basics.getView().findViewById(tiles[tile - 1]).performClick();
        // follow waits for the main screen to start the cards screen, and loaded then waits for
        // its items.
        return loaded((CardsActivity) follow(main));
    }

    /** Starts the cards screen with the intent the app builds (after the start loaded the content). */
    static CardsActivity open(String chapterId, boolean fromPush) {
        // The title is "Chapter " plus the id, so it differs from the one a tile click sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardsActivity.class)
                .putExtra("title", "Chapter " + chapterId).putExtra("chapterId", chapterId)
                .putExtra("fromPush", fromPush);
        return start(CardsActivity.class, intent);
    }

    static CardsActivity loaded(CardsActivity cards) {
        // Returns when the items exist or when the screen is already finishing, as it does for a
        // chapter with no cards; the 100 ms of looper clock then runs whatever was queued after
        // that.
        waitFor(() -> scroll(cards).getItems() != null || cards.isFinishing());
        idleFor(100);
        return cards;
    }

    static CustomHorizontalScroll<CardItemView> scroll(CardsActivity cards) {
        return cards.findViewById(R.id.custom_scroll);
    }

    /** A private field's value (the scroll's selected item, the progress line's step and size). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found, and the lookup fails with a RuntimeException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int selected(CardsActivity cards) {
        // The generic result is unboxed here from the Integer field.
        return field(scroll(cards), "selectedItem");
    }

    /** The progress line's step and size, as "step/size". */
    static String progress(CardsActivity cards) {
        View line = cards.findViewById(R.id.progress_line);
        // For example "3/5" means step 3 of size 5.
        return field(line, "step") + "/" + field(line, "size");
    }

    static ViewGroup card(CardsActivity cards) {
        return scroll(cards).getItems()[selected(cards)].getCurrentView();
    }

    /** The texts on the selected card, joined by "|". */
    static String texts(CardsActivity cards) {
        StringBuilder b = new StringBuilder();
        // The views are joined in tree order, for example "Hello!|Any time of day." for the first
        // card.
        for (View v : views(card(cards), TextView.class)) b.append(b.length() > 0 ? "|" : "").append(((TextView) v).getText());
        return b.toString();
    }

    static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Pre-order walk: the root comes before its children, and each child's subtree before the
        // next child.
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static View button(CardsActivity cards, String text) {
        // Buttons are TextViews, so they match too; the first exact match wins, and a missing text
        // fails with the text as the message.
        for (View v : views(card(cards), TextView.class)) if (((TextView) v).getText().toString().equals(text)) return v;
        throw new AssertionError(text);
    }

    /** Runs the main looper for ms of its clock. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(CardsActivity cards, int id) {
        cards.findViewById(id).performClick();
        // 300 ms of looper clock after each tap lets the screen's timed responses finish before
        // the next check.
        idleFor(300);
    }

    /** A swipe over the cards: the finger goes from x to x + dx. */
    static void swipe(CardsActivity cards, float dx) {
        View view = scroll(cards);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 160, y 200, moves at 50 ms and lifts at 100 ms; a negative dx
        // moves it left, which pages forward, as the test below shows by going from card 2 to card
        // 3.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160 + dx, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
        idleFor(300);
    }

    /** Data sources of the players made so far (raw effects show as their resource). */
    List<String> played() {
        List<String> sources = new ArrayList<>();
        // dataSource is DataSource's private field; a file shows as its path and a raw effect as
        // the URI that raw() builds.
        for (ShadowMediaPlayer p : players) sources.add(field(p.getDataSource(), "dataSource"));
        return sources;
    }

    ShadowMediaPlayer player(String source) {
        // lastIndexOf picks the newest player for that source, since each replay makes a new one.
        return players.get(played().lastIndexOf(source));
    }

    /** Puts the offline archive's content in place, as the settings' download does (UnZipArchiveAsync). */
    static void unpackArchive() throws Exception {
        // Files.copy without REPLACE_EXISTING fails if the archive file is already there, so this
        // runs once per test.
        Files.copy(new File("stubs/content/en/archive-en.zip").toPath(), new File(ServerData.getInstance().getArchiveLocalPath()).toPath());
        UnZipArchiveAsync unzip = new UnZipArchiveAsync();
        unzip.execute();
        // waitFor idles the main looper while polling, so the task's progress and onPostExecute
        // callbacks also run.
        waitFor(() -> unzip.getStatus() == AsyncTask.Status.FINISHED);
    }

    static String raw(int id) {
        return "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id;
    }

    /** A chapter tile opens its cards, loaded from the stub and kept in the saved feed. */
    @Test
    public void tileOpensChapterFromStubAndSavesItInFeed() {
        MainActivity main = startApp();
        // Before any tile is opened, the saved feed holds chapter 101 without its cards.
        assertFalse(UserData.getFeed(main).getChapter("101").hasCards());
        CardsActivity cards = openTile(main, 1);
        assertEquals("Greetings", ((TextView) cards.findViewById(R.id.title)).getText().toString());
        assertEquals(5, scroll(cards).getItems().length);
        assertEquals("Hello!|Any time of day.", texts(cards));
        assertEquals("1/5", progress(cards));
        assertTrue(UserData.getFeed(cards).getChapter("101").hasCards());
    }

    /** Offline, the saved feed's cards; a chapter never loaded comes from the unpacked archive, else a toast and back. */
    @Test
    public void withoutServerCardsComeFromSavedFeedOrArchiveElseScreenLeaves() throws Exception {
        // The first online run saves chapter 101's cards. Then an empty folder is served, the
        // network is cut and ServerData is cleared, so the next start cannot reach the content.
        tap(openTile(startApp(), 1), R.id.back);
        serve(Files.createTempDirectory("empty").toFile());
        setConnected(false);
        resetStatic(ServerData.class, "instance");
        startApp();

        assertEquals("Hello!|Any time of day.", texts(loaded(open("101", false))));

        // Chapter 102 was never opened, so there is nothing saved for it: the screen shows the
        // toast and leaves.
        CardsActivity none = loaded(open("102", false));
        assertTrue(none.isFinishing());
        assertEquals("Карточки для этой главы не загружены. Отсутствует интернет соединение", ShadowToast.getTextOfLatestToast());

        unpackArchive();
        // After unpacking, the same chapter is read from the archive's files.
        CardsActivity archived = loaded(open("102", false));
        assertFalse(archived.isFinishing());
        assertEquals("Order a coffee.|Pick the polite phrase.", texts(archived));
    }

    /** The seam: with an empty chapterId, or none, the screen shows its toast and leaves without failing. */
    @Test
    public void emptyChapterIdShowsToastAndLeaves() {
        startApp();
        CardsActivity cards = open("", false);
        assertTrue(cards.isFinishing());
        assertEquals("Не указан chapter id", ShadowToast.getTextOfLatestToast());
        // A missing extra is handled the same way as an empty one.
        assertTrue(start(CardsActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void arrowsAndSwipesPageWithProgressAndCompleteEffectOnLast() {
        CardsActivity cards = openTile(startApp(), 1);
        // The first-time help blocks paging until it is closed, so it is closed first.
        tap(cards, R.id.help_close);
        tap(cards, R.id.right_scroll);
        assertEquals(1, selected(cards));
        assertEquals("2/5", progress(cards));
        swipe(cards, -150);
        assertEquals("Goodbye|When you leave.", texts(cards));
        assertEquals("3/5", progress(cards));
        // Swiping right goes back from card 3 to card 2, and the two left taps then reach index 0.
        swipe(cards, 150);
        tap(cards, R.id.left_scroll);
        tap(cards, R.id.left_scroll);
        assertEquals(0, selected(cards));
        assertEquals("1/5", progress(cards));
        assertFalse(played().contains(raw(R.raw.complete_chapter)));
        // Five taps from index 0 on five cards stop at index 4; the extra tap at the end does not
        // play the complete effect a second time.
        for (int i = 0; i < 5; i++) tap(cards, R.id.right_scroll);
        assertEquals(4, selected(cards));
        assertEquals("5/5", progress(cards));
        assertEquals(1, played().stream().filter(raw(R.raw.complete_chapter)::equals).count());
        assertTrue(played().contains(raw(R.raw.flip_card)));
    }

    @Test
    public void autoScrollFollowsSettings() {
        // The help is switched off and the delay set to 600; auto-scroll itself is left unset, and
        // the first screen stays on card 0.
        UserData.edit(RuntimeEnvironment.getApplication()).setFirstTimeCards(false).setAutoScrollCardsDelay(600);
        CardsActivity off = openTile(startApp(), 1);
        long t0 = System.currentTimeMillis();
        while (System.currentTimeMillis() - t0 < 1000) idleFor(50);
        assertEquals(0, selected(off));
        tap(off, R.id.back);

        UserData.edit(off).setAutoScrollCards(true);
        // The time is taken on the wall clock from before the screen starts, so the bounds check
        // that the 600 delay was waited and that the first move came within five seconds.
        long t1 = System.currentTimeMillis();
        CardsActivity on = open("102", false);
        waitFor(() -> selected(on) == 1);
        long took = System.currentTimeMillis() - t1;
        assertTrue(took >= 600 && took < 5000);
        // Stopped so that auto-scroll does not go on after the assertions.
        scroll(on).stopAutoScroll();
    }

    @Test
    public void firstTimeHelpBlocksPagingUntilClosedNeverAgain() {
        MainActivity main = startApp();
        CardsActivity cards = openTile(main, 1);
        View help = cards.findViewById(R.id.help);
        assertEquals(View.VISIBLE, help.getVisibility());
        // While the help is shown, neither the arrow nor the swipe moves off index 0.
        tap(cards, R.id.right_scroll);
        swipe(cards, -150);
        assertEquals(0, selected(cards));
        // Tapping the overlay itself, not only help_close, hides it.
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        tap(cards, R.id.right_scroll);
        assertEquals(1, selected(cards));
        // Closing the help stores the first-time flag as false, so the second tile in the same run
        // opens without it.
        assertFalse(UserData.isFirstTimeCards(main));
        tap(cards, R.id.back);
        assertEquals(View.GONE, openTile(main, 2).findViewById(R.id.help).getVisibility());
    }

    @Test
    public void cardsShowEachContentType() throws Exception {
        MainActivity main = startApp();
        CardsActivity cards = openTile(main, 1);
        tap(cards, R.id.help_close);
        assertEquals("Hello!", ((TextView) card(cards).findViewById(R.id.text)).getText().toString());
        assertEquals("Any time of day.", ((TextView) card(cards).findViewById(R.id.subtext)).getText().toString());
        ImageView image = (ImageView) views(card(cards), ImageView.class).get(0);
        // The stub's image is 64 px wide. waitWithClock lets Picasso's delayed delivery through,
        // and the scroll's background is set from the chapter's picture.
        waitWithClock(() -> bitmapWidth(image) == 64);
        waitWithClock(() -> scroll(cards).getBackground() != null);
        tap(cards, R.id.right_scroll);
        // The second card's scroll_content holds these three views in this order.
        assertEquals("LinearLayout,FrameLayout,LinearLayout", shape(cards));
        for (int i = 0; i < 3; i++) tap(cards, R.id.right_scroll);
        // Three more taps reach the fifth card, whose first Button is the next-chapter one.
        assertEquals("Next chapter", ((TextView) views(card(cards), Button.class).get(0)).getText().toString());
        cards.findViewById(R.id.back).performClick();

        // Once the archive is in place, the image is read from its file (here one of another size).
        unpackArchive();
        // The background picture is copied over hello.jpg, so a 36 px width proves the local file
        // was shown instead of the 64 px web image.
        Files.copy(new File("stubs/content/en/storage/101/images/background.jpg").toPath(),
                new File(ServerData.getInstance().getLanguageContentFolderPath() + "/101/images/hello.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The archive flag is what makes the screen read images from the unpacked files.
        UserData.edit(main).setArchiveDownloaded(true);
        CardsActivity offline = openTile(main, 1);
        ImageView local = (ImageView) views(card(offline), ImageView.class).get(0);
        waitWithClock(() -> bitmapWidth(local) == 36);
    }

    static int bitmapWidth(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** The classes of the selected card's content views. */
    static String shape(CardsActivity cards) {
        ViewGroup content = card(cards).findViewById(R.id.scroll_content);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) b.append(i > 0 ? "," : "").append(content.getChildAt(i).getClass().getSimpleName());
        return b.toString();
    }

    @Test
    public void testRightOptionMovesOnWrongMarksItselfEffectsWhenOn() {
        CardsActivity cards = openTile(startApp(), 1);
        tap(cards, R.id.help_close);
        for (int i = 0; i < 3; i++) tap(cards, R.id.right_scroll);
        // The fourth card, at index 3, is a test with the options Thank you, Hello and Sorry; a
        // wrong answer keeps the card and marks that option with test_button_false.
        View wrong = button(cards, "Thank you");
        wrong.performClick();
        idleFor(300);
        assertEquals(3, selected(cards));
        assertEquals(R.drawable.test_button_false, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertTrue(played().contains(raw(R.raw.test_error)));
        // The right option moves on to index 4 and plays the success effect.
        button(cards, "Hello").performClick();
        idleFor(300);
        assertEquals(4, selected(cards));
        assertTrue(played().contains(raw(R.raw.test_success)));

        // With effects off, answering on the test card creates no player, since SoundManager reads
        // the setting on each play.
        UserData.edit(cards).setSoundEffects(false);
        tap(cards, R.id.left_scroll);
        int before = players.size();
        button(cards, "Sorry").performClick();
        idleFor(300);
        assertEquals(before, players.size());
    }

    @Test
    public void questScoreSelectsResultsRange() {
        CardsActivity cards = openTile(startApp(), 2);
        tap(cards, R.id.help_close);
        for (int i = 0; i < 3; i++) tap(cards, R.id.right_scroll);
        // Tile 2 opens chapter 102; its fourth card shows the result for a score of 0.
        assertEquals("Keep practising|0 of 2 right", texts(cards));
        tap(cards, R.id.left_scroll);
        tap(cards, R.id.left_scroll);
        // A right answer on index 1 moves on after 1300 ms of looper clock, and the result card
        // then shows the range that holds a score of 1.
        button(cards, "A coffee, please.").performClick();
        idleFor(1300);
        assertEquals(2, selected(cards));
        tap(cards, R.id.right_scroll);
        assertEquals(1, QuestCardSet.getInstance().getScore());
        assertEquals("Good|1 of 2 right", texts(cards));
        tap(cards, R.id.left_scroll);
        // The second right answer raises the score to 2, which selects the range with one picture.
        button(cards, "Thank you!").performClick();
        idleFor(1300);
        assertEquals(3, selected(cards));
        assertEquals("Excellent!|2 of 2 right", texts(cards));
        assertEquals(1, views(card(cards), ImageView.class).size());
    }

    @Test
    public void nextChapterOpensNextOrSubscriptionOrCloses() {
        MainActivity main = startApp();
        CardsActivity greetings = openTile(main, 1);
        tap(greetings, R.id.help_close);
        // The fifth card's button on chapter 101 starts chapter 102 and finishes the current
        // screen.
        Intent next = nextChapter(greetings, 4);
        assertEquals(CardsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("chapterId"));
        assertTrue(greetings.isFinishing());

        CardsActivity quest = loaded(start(CardsActivity.class, next));
        assertEquals("Order a coffee.|Pick the polite phrase.", texts(quest));
        // The quest's next chapter, 103, opens the subscription screen instead, with toCard set.
        Intent paid = nextChapter(quest, 4);
        assertEquals(SubscribingActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("103", paid.getStringExtra("chapterId"));
        assertTrue(paid.getBooleanExtra("toCard", false));

        CardsActivity last = loaded(open("107", false));
        // Chapter 107 is the last, so its button starts nothing and only closes the screen.
        assertNull(nextChapter(last, 2));
        assertTrue(last.isFinishing());
    }

    /** Pages to the given card, taps its next-chapter button and gives the screen started, if any. */
    static Intent nextChapter(CardsActivity cards, int index) {
        for (int i = 0; i < index; i++) tap(cards, R.id.right_scroll);
        // The first Button on the card is taken to be the next-chapter button.
        views(card(cards), Button.class).get(0).performClick();
        return shadowOf(cards).getNextStartedActivity();
    }

    @Test
    public void backClearsQuestsFromPushGoesToMainSettingsFromCards() {
        MainActivity main = startApp();
        CardsActivity quest = openTile(main, 2);
        tap(quest, R.id.help_close);
        tap(quest, R.id.settings);
        Intent settings = shadowOf(quest).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opened from the cards screen carry fromCards set to true.
        assertTrue(settings.getBooleanExtra("fromCards", false));
        tap(quest, R.id.right_scroll);
        button(quest, "A coffee, please.").performClick();
        // The right answer on the quest raises the shared score to 1; back clears it to 0 and
        // starts no other screen.
        assertEquals(1, QuestCardSet.getInstance().getScore());
        tap(quest, R.id.back);
        assertTrue(quest.isFinishing());
        assertEquals(0, QuestCardSet.getInstance().getScore());
        assertNull(shadowOf(quest).getNextStartedActivity());

        CardsActivity pushed = loaded(open("101", true));
        tap(pushed, R.id.back);
        // When the screen was opened from a push, back starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundDownloadedOnceThenPlayedFromFileAtSettingsLevel() throws Exception {
        UserData.edit(RuntimeEnvironment.getApplication()).setFirstTimeCards(false).setAutoplaySound(false).setSoundLevel(90);
        CardsActivity cards = openTile(startApp(), 1);
        View sound = cards.findViewById(R.id.sound);
        View loading = cards.findViewById(R.id.sound_load);
        assertEquals(View.VISIBLE, sound.getVisibility());
        String file = ServerData.getInstance().getLanguageContentFolderPath() + "/101/sound/hello.mp3";
        // The sound file does not exist until the first tap, which shows the loader while it
        // downloads.
        assertFalse(new File(file).exists());
        sound.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> played().contains(file));
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(new File(file).exists());
        // The player's left volume is checked against the level of 90 set above.
        assertEquals(0.5f, player(file).getLeftVolume(), 0.001f);

        tap(cards, R.id.right_scroll);
        // Paging away ends the player, and the second card shows no sound button.
        assertEquals(ShadowMediaPlayer.State.END, player(file).getState());
        assertEquals(View.GONE, sound.getVisibility());
        // With the server emptied, replaying the first card still works from the saved file and
        // makes a second player for the same path.
        serve(Files.createTempDirectory("empty").toFile());
        tap(cards, R.id.left_scroll);
        sound.performClick();
        assertEquals(2, played().stream().filter(file::equals).count());

        serve(new File("stubs/content"));
        // With autoplay on, reaching the third card plays goodbye.mp3 without a tap, and back ends
        // that player.
        UserData.edit(cards).setAutoplaySound(true);
        tap(cards, R.id.right_scroll);
        tap(cards, R.id.right_scroll);
        String goodbye = ServerData.getInstance().getLanguageContentFolderPath() + "/101/sound/goodbye.mp3";
        waitFor(() -> played().contains(goodbye));
        tap(cards, R.id.back);
        assertEquals(ShadowMediaPlayer.State.END, player(goodbye).getState());
    }

    /** A sound file that can't be played (a damaged download) plays nothing, and the screen goes on. */
    @Test
    public void aSoundFileThatCannotBePlayedIsSkipped() throws Exception {
        UserData.edit(RuntimeEnvironment.getApplication()).setFirstTimeCards(false).setAutoplaySound(false);
        CardsActivity cards = openTile(startApp(), 1);
        String file = ServerData.getInstance().getLanguageContentFolderPath() + "/101/sound/hello.mp3";
        // Preparing this path throws, so the file downloads but cannot be played; the loader must
        // still hide and paging must still work.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("damaged"));
        cards.findViewById(R.id.sound).performClick();
        waitFor(() -> new File(file).exists() && cards.findViewById(R.id.sound_load).getVisibility() == View.GONE);
        idleFor(300);
        tap(cards, R.id.right_scroll);
        assertEquals(1, selected(cards));
    }

    /** An image that fails on the web and then in its local copy too shows the error picture. */
    @Test
    public void anImageFailingOnTheWebAndInItsLocalFileShowsTheErrorPicture() throws Exception {
        File content = copyOfContent();
        // Deleting hello.jpg from the served copy makes the web load fail.
        assertTrue(new File(content, "en/storage/101/images/hello.jpg").delete());
        serve(content);
        MainActivity main = startApp();
        // A folder where the file should be: it is there, and it can't be read as a picture.
        assertTrue(new File(ServerData.getInstance().getLanguageContentFolderPath() + "/101/images/hello.jpg").mkdirs());
        ImageView image = (ImageView) views(card(openTile(main, 1)), ImageView.class).get(0);
        waitWithClock(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.image_error);
    }
}
