/*
 * Tests SettingsActivity, opened either from the main screen or from a chapter's cards: the
 * playback choices saved to UserData, the offline archive's download, update, cancel and delete,
 * the content-language spinner with its confirmation dialog, and the help, policy, support, rate
 * and restore rows. The main looper is driven by hand with idle and runOneTask, so the spinner's
 * posted selection and each progress text of the download can be seen in order. setUp turns on the
 * spinner's real selection and resets two static fields of SettingsActivity that outlive any
 * single activity; tearDown drops that property and any RxJava scheduler hook. Some tests rewrite
 * a copy of the served content (config, root list, privacy page) to reach cases the stock content
 * does not have.
 */
package ru.garvovex.ap076;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import ru.garvovex.ap076.OtherClasses.CustomScroll.CustomHorizontalScroll;
import ru.garvovex.ap076.OtherClasses.DownloadFileAsync;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.Settings.SettingsActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.gui.activity.WebHtmlActivity;
import ru.garvovex.ap076.util.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * The two permissions the download row requests, in the order it asks for them; used both to
     * check the request and to grant them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Robolectric's own AbsSpinner.setSelection calls onItemSelected at once with no view, which a
     * device never does (it reports a selection after the spinner's layout): run the real code.
     */
    @Before
    public void setUp() throws Exception {
        // The property is set before any activity is built, so every spinner created in the test
        // uses it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // These fields are static, so a previous test's download status and percent would
        // otherwise still be present when a new SettingsActivity starts; setAccessible lets the
        // test write them whatever their access.
        for (String name : new String[]{"loadStatus", "lastPercent"}) {
            Field f = SettingsActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("lastPercent") ? "0" : DownloadFileAsync.LoadStatus.none);
        }
    }

    @After
    public void tearDown() {
        // This also removes the io scheduler handler set in the language test if that test fails
        // before its own reset.
        RxJavaPlugins.reset();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static SettingsActivity openFromMain() {
        Activity main = follow(start(SplashActivity.class, new Intent()));
        main.findViewById(R.id.settings_icon_toolbar).performClick();
        // follow returns the activity that main started from the settings icon.
        return (SettingsActivity) follow(main);
    }

    private static CardsActivity openChapter101() {
        // Autoplay and sound effects are turned off before the chapter opens, so the cards screen
        // starts with both disabled.
        UserData.edit(RuntimeEnvironment.getApplication()).setAutoplaySound(false).setSoundEffects(false);
        return start(CardsActivity.class, new Intent().putExtra("chapterId", "101").putExtra("title", "Greetings"));
    }


    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void answer(int button) {
        // Idling after the click runs whatever the button's handler posted before the caller makes
        // its checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item as the user does in the spinner's list; the spinner reports it after its layout. */
    private static void pick(Spinner spinner, int position) {
        // With real selection the change is reported only once the looper runs, which the idle
        // does.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File languageFolder() {
        // The folder of the current content language; the tests look in it for unpacked chapters
        // and check that it is empty after a delete or cancel.
        return new File(ServerData.getInstance().getLanguageContentFolderPath());
    }

    /** Runs the main looper one task at a time until the condition holds, noting each new text of the view. */
    private static List<String> watch(TextView view, BooleanSupplier until) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        // The loop gives up after ten seconds and then fails on the final assert, which lists the
        // texts seen.
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            // Running one task at a time catches short-lived texts such as "Loading 100 %" that a
            // full idle would skip past; when the looper is empty, a 10 ms sleep lets background
            // work post more.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            String t = view.getText().toString();
            // Only changes are recorded: texts "Loading 0 %", "Loading 0 %", "Loading 5 %" give
            // seen = ["Loading 0 %", "Loading 5 %"].
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(t)) seen.add(t);
        }
        assertTrue("timed out, saw " + seen, until.getAsBoolean());
        return seen;
    }

    /** Settings: each choice is shown from UserData and saved when changed; back opens the main screen. */
    @Test
    public void settingsShowAndSaveThePlaybackChoices() {
        // These stored values differ from the ones the test then sets, so both the display and the
        // save are checked.
        UserData.edit(RuntimeEnvironment.getApplication()).setSoundEffects(false).setSoundLevel(30).setAutoScrollCardsDelay(5000);
        SettingsActivity settings = openFromMain();
        CheckBox effects = settings.findViewById(R.id.sound_effect);
        CheckBox autoplay = settings.findViewById(R.id.auto_play_sound);
        CheckBox autoScroll = settings.findViewById(R.id.auto_scroll);
        SeekBar level = settings.findViewById(R.id.sound_level);
        Spinner delay = settings.findViewById(R.id.auto_scroll_delay_spinner);
        assertFalse(effects.isChecked());
        assertTrue(autoplay.isChecked());
        assertEquals(30, level.getProgress());
        assertFalse(autoScroll.isChecked());
        assertFalse(shown(settings, R.id.select_delay_layout));

        effects.performClick();
        autoplay.performClick();
        level.setProgress(80);
        autoScroll.performClick();
        // The spinner has no selected view until the delay layout is shown and laid out, so the
        // test waits for it.
        waitFor(() -> delay.getSelectedView() != null);
        assertTrue(shown(settings, R.id.select_delay_layout));
        assertEquals("5 seconds", ((TextView) delay.getSelectedView()).getText().toString());
        // Position 2 holds 10 seconds, so 10000 ms is saved, up from the 5000 shown as "5
        // seconds".
        pick(delay, 2);
        assertEquals(10000, UserData.getAutoScrollCardsDelay(settings));
        assertTrue(UserData.isSoundEffects(settings));
        assertFalse(UserData.isAutoplaySound(settings));
        assertEquals(80, UserData.getSoundLevel(settings));
        assertTrue(UserData.isAutoScrollCards(settings));
        autoScroll.performClick();
        assertFalse(UserData.isAutoScrollCards(settings));
        assertFalse(shown(settings, R.id.select_delay_layout));

        // Opened from the main screen, back starts MainActivity and finishes; opened from the
        // cards, it only finishes, as the language-lock test checks.
        settings.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** The offline archive: permission, progress in percent, unpacking; the chapters then open offline; delete asks. */
    @Test
    public void archiveDownloadsUnpacksOpensChaptersOfflineAndIsDeleted() throws Exception {
        SettingsActivity settings = openFromMain();
        settings.findViewById(R.id.download_content).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        // Robolectric records the permission request but does not answer it, so the test grants
        // the permissions and delivers the result itself.
        shadowOf(settings.getApplication()).grantPermissions(STORAGE);
        settings.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TextView row = settings.findViewById(R.id.download_archive_text);
        // The row shows 0 % and the cancel button at once, before any progress has been made.
        assertEquals("Loading 0 %", row.getText().toString());
        assertTrue(shown(settings, R.id.cancel_loading));
        List<String> seen = watch(row, () -> UserData.isArchiveDownloaded(settings));
        assertTrue(seen.toString(), seen.contains("Loading 100 %") && seen.contains("Unpacking the archive…"));
        assertEquals("Offline content downloaded", row.getText().toString());
        assertTrue(shown(settings, R.id.delete));
        assertFalse(shown(settings, R.id.cancel_loading) || shown(settings, R.id.update));
        assertTrue(new File(languageFolder(), "101/cards.json").isFile());
        // With the archive already present, a second tap only shows a toast.
        settings.findViewById(R.id.download_content).performClick();
        assertEquals("Архив уже загружен", ShadowToast.getTextOfLatestToast());

        // No network at all: the chapter's cards come from the unpacked archive.
        setConnected(false);
        // With both the connection flag off and the server stopped, the card count can only come
        // from the unpacked archive; the server is then started again on the same port for the
        // steps that follow.
        server.stop();
        CardsActivity cards = openChapter101();
        CustomHorizontalScroll<?> scroll = cards.findViewById(R.id.custom_scroll);
        waitFor(() -> scroll.getItems() != null);
        assertEquals(ServerData.getInstance().getChapter("101").getCards().length, scroll.getItems().length);
        server = ContentServer.start(contentFolder(), 8080);

        settings.findViewById(R.id.delete).performClick();
        // Declining the dialog keeps the archive; confirming clears the flag, empties the language
        // folder and resets the row.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(UserData.isArchiveDownloaded(settings));
        settings.findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserData.isArchiveDownloaded(settings));
        assertEquals(0, languageFolder().list().length);
        assertEquals("Download offline content", row.getText().toString());
        assertFalse(shown(settings, R.id.delete));
        settings.findViewById(R.id.download_content).performClick();
        // The connection flag is still off, so this tap gets the same toast that an offline
        // language pick gets.
        assertEquals("Отсутствует интернет соединение", ShadowToast.getTextOfLatestToast());
    }

    /** A newer course list offers the update, which downloads again; cancel stops it and removes the content. */
    @Test
    public void newerCourseListOffersUpdateWhichDownloadsAgainOrIsCancelled() throws Exception {
        File content = copyOfContent();
        Path config = new File(content, "en/config.json").toPath();
        // A later course-list stamp in the served config makes the downloaded archive count as out
        // of date, which shows the update button instead of delete.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace("\"courselist\": \"12:00 01.03.2024\"",
                "\"courselist\": \"12:00 01.03.2099\"").getBytes(StandardCharsets.UTF_8));
        serve(content);
        SettingsActivity settings = openFromMain();
        // Granting beforehand means the tap starts the download without a permission request.
        shadowOf(settings.getApplication()).grantPermissions(STORAGE);
        TextView row = settings.findViewById(R.id.download_archive_text);
        settings.findViewById(R.id.download_content).performClick();
        watch(row, () -> UserData.isArchiveDownloaded(settings));
        assertEquals("Offline content downloaded", row.getText().toString());
        assertTrue(shown(settings, R.id.update));
        assertFalse(shown(settings, R.id.delete));

        settings.findViewById(R.id.update).performClick();
        // Update clears the archive flag at once, before the new download finishes.
        assertFalse(UserData.isArchiveDownloaded(settings));
        assertTrue(watch(row, () -> UserData.isArchiveDownloaded(settings)).contains("Loading 100 %"));
        assertTrue(shown(settings, R.id.update));

        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are queued and never run, so the update is still in progress when cancel is
        // tapped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        settings.findViewById(R.id.update).performClick();
        settings.findViewById(R.id.cancel_loading).performClick();
        waitFor(() -> "Загрузка архива прервана".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download offline content", row.getText().toString());
        // Cancelling hides all three buttons, resets the row and removes the content already
        // unpacked.
        assertFalse(shown(settings, R.id.cancel_loading) || shown(settings, R.id.update) || shown(settings, R.id.delete));
        assertFalse(UserData.isArchiveDownloaded(settings));
        assertEquals(0, languageFolder().list().length);
    }

    /** Content language: asked in a dialog; cancel keeps it; OK stores it, clears the cache and reloads behind the loader. */
    @Test
    public void contentLanguageChangesAfterTheDialogAndReloads() {
        SettingsActivity settings = openFromMain();
        // The flag is set so the test can check that a confirmed language change clears it.
        UserData.edit(settings).setArchiveDownloaded(true);
        Spinner languages = settings.findViewById(R.id.language_spinner);
        assertEquals(2, languages.getCount());
        assertEquals("English", languages.getSelectedItem());
        pick(languages, 1);
        // Declining puts the spinner back to English and leaves the stored language as it was.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("English", languages.getSelectedItem());
        assertEquals("en", UserData.getContentLanguage(settings));

        pick(languages, 1);
        // Confirming sets both the content and interface languages, clears the archive flag and
        // the cached config, and restarts settings through the intent captured below.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ru", UserData.getContentLanguage(settings));
        assertEquals("ru", UserData.getLanguage(settings));
        assertFalse(UserData.isArchiveDownloaded(settings));
        assertNull(UserData.getConfig(settings));
        assertTrue(settings.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();

        // The network answers only when the test lets it, so the screen is seen while it loads.
        TestScheduler network = new TestScheduler();
        // Work scheduled on the io scheduler waits in the TestScheduler until triggerActions, so
        // the loader stays on screen and back presses can be checked while it does.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> network);
        SettingsActivity reloading = (SettingsActivity) start(SettingsActivity.class, again);
        assertTrue(shown(reloading, R.id.loader));
        reloading.onBackPressed();
        // Back is ignored while the loader shows.
        assertFalse(reloading.isFinishing());
        // Resetting before triggering means any later io work uses the normal scheduler again.
        RxJavaPlugins.reset();
        network.triggerActions();
        waitFor(() -> !shown(reloading, R.id.loader));
        // The reloaded config is the Russian one, and the spinner now shows the Russian option.
        assertEquals("http://127.0.0.1:8080/ru/archive-ru.zip", ServerData.getInstance().getConfig().getArchive_url());
        assertEquals("Русский", ((Spinner) reloading.findViewById(R.id.language_spinner)).getSelectedItem());
        reloading.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(reloading).getNextStartedActivity().getComponent().getClassName());
    }

    /** The language stays while offline or while the archive downloads, and cannot be changed from cards. */
    @Test
    public void contentLanguageStaysOfflineDuringADownloadAndFromCards() {
        SettingsActivity settings = openFromMain();
        Spinner languages = settings.findViewById(R.id.language_spinner);
        setConnected(false);
        // Offline, a pick shows a toast and the spinner goes back to English with no dialog.
        pick(languages, 1);
        assertEquals("Отсутствует интернет соединение", ShadowToast.getTextOfLatestToast());
        assertEquals("English", languages.getSelectedItem());
        setConnected(true);

        shadowOf(settings.getApplication()).grantPermissions(STORAGE);
        // Tasks are dropped, so the download started below never ends until cancel is tapped.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        settings.findViewById(R.id.download_content).performClick();
        pick(languages, 1);
        assertEquals("Дождитесь загрузки архива или отмените её", ShadowToast.getTextOfLatestToast());
        assertEquals("English", languages.getSelectedItem());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        settings.findViewById(R.id.cancel_loading).performClick();

        CardsActivity cards = openChapter101();
        cards.findViewById(R.id.settings).performClick();
        SettingsActivity fromCards = (SettingsActivity) follow(cards);
        Spinner locked = fromCards.findViewById(R.id.language_spinner);
        // Reached from the cards, the spinner is disabled, and back finishes without starting any
        // screen, which returns to the cards.
        assertFalse(locked.isEnabled());
        assertEquals("English", locked.getSelectedItem());
        fromCards.findViewById(R.id.back).performClick();
        assertTrue(fromCards.isFinishing());
        assertNull(shadowOf(fromCards).getNextStartedActivity());
    }

    /** With one content language there is nothing to choose: the card is hidden. */
    @Test
    public void oneContentLanguageHidesItsCard() throws Exception {
        File content = copyOfContent();
        // A root list with one option, so the language card is hidden.
        Files.write(new File(content, "root.json").toPath(), ("{\"force\": 0, \"localize\": 1, \"options\": [{\"id\": \"en\", \"title\": \"English\", "
                + "\"icon\": \"http://127.0.0.1:8080/flags/en.png\", \"root\": \"http://127.0.0.1:8080/en\"}]}").getBytes(StandardCharsets.UTF_8));
        serve(content);
        assertFalse(shown(openFromMain(), R.id.choose_languages_card_view));
    }

    /**
     * Taps the row and starts the WebHtmlActivity that settings asked for; this overload is picked
     * over the inherited follow(Activity) by its parameter types.
     */
    private static WebHtmlActivity follow(SettingsActivity settings, int row) {
        settings.findViewById(row).performClick();
        return start(WebHtmlActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    /** Help shows the asset page of the interface language; the policy is fetched, kept for offline use, and opts out. */
    @Test
    public void helpAndPrivacyPolicyPages() throws Exception {
        SettingsActivity settings = openFromMain();
        assertTrue(text(follow(settings, R.id.help), R.id.text).startsWith("Help\n"));
        UserData.edit(settings).setLanguage("ru");
        assertTrue(text(follow(settings, R.id.help), R.id.text).startsWith("Справка\n"));
        UserData.edit(settings).setLanguage("de");
        // No help page exists for "de", so the page closes itself with the load-failure toast.
        assertTrue(follow(settings, R.id.help).isFinishing());
        assertEquals("Не удалось загрузить", ShadowToast.getTextOfLatestToast());

        WebHtmlActivity policy = follow(settings, R.id.policy);
        // The policy page is fetched and also stored in UserData, which the offline case below
        // relies on.
        waitFor(() -> text(policy, R.id.text).contains("keeps your settings on the device"));
        assertTrue(UserData.getHtmlPrivacy(settings).contains("keeps your settings on the device"));
        Button optOut = policy.findViewById(R.id.opt_out);
        assertTrue(optOut.isShown());
        assertEquals("Opt out of analytics", optOut.getText().toString());
        // The first click turns analytics off and relabels the button; the second opens a chooser
        // wrapping an ACTION_VIEW of the forget-me page.
        optOut.performClick();
        assertFalse(UserData.isAnalytics(settings));
        assertEquals("Forget me", optOut.getText().toString());
        optOut.performClick();
        Intent page = shadowOf(policy).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:8080/forget-me.html", page.getDataString());

        setConnected(false);
        // Offline, the stored page is shown, and the button still reflects analytics being off.
        WebHtmlActivity saved = follow(settings, R.id.policy);
        assertTrue(text(saved, R.id.text).contains("keeps your settings on the device"));
        assertEquals("Forget me", text(saved, R.id.opt_out));
        // With the stored page emptied and no connection, the page closes with the offline toast.
        UserData.edit(settings).setHtmlPrivacy("");
        assertTrue(follow(settings, R.id.policy).isFinishing());
        assertEquals("Отсутствует интернет соединение", ShadowToast.getTextOfLatestToast());

        setConnected(true);
        File content = copyOfContent();
        // Removing the privacy page from a served copy makes the fetch fail, so the page closes
        // with the load-failure toast.
        assertTrue(new File(content, "en/legal/privacy.html").delete());
        serve(content);
        WebHtmlActivity failed = follow(settings, R.id.policy);
        waitFor(failed::isFinishing);
        assertEquals("Не удалось загрузить", ShadowToast.getTextOfLatestToast());
    }

    /** Installs an app that answers the action for the scheme (a mail app, a browser, a store). */
    private static void addApp(String name, String action, String scheme) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // A made-up component, added only if not already present, with a filter for the action,
        // the DEFAULT category and the scheme, so that intent resolution finds it.
        ComponentName app = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        shadowOf(pm).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(pm).addIntentFilterForActivity(app, filter);
    }

    /** Support writes to the config's address, rate opens the store (or its web page), restore explains itself. */
    @Test
    public void supportMailRateAndRestore() {
        SettingsActivity settings = openFromMain();
        settings.findViewById(R.id.tech_support).performClick();
        // With no mail app installed, support starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
        addApp("mail", Intent.ACTION_SENDTO, "mailto");
        settings.findViewById(R.id.tech_support).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        // From here on, Robolectric's checkActivities makes startActivity throw when nothing
        // resolves, so each rate tap must find an app: with only the browser it opens the store's
        // https page, and once the store app exists it uses the market scheme.
        shadowOf(settings.getApplication()).checkActivities(true);
        addApp("browser", Intent.ACTION_VIEW, "https");
        settings.findViewById(R.id.rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=ru.garvovex.ap076", shadowOf(settings).getNextStartedActivity().getDataString());
        addApp("store", Intent.ACTION_VIEW, "market");
        settings.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=ru.garvovex.ap076", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.restore).performClick();
        // Restore only shows its explanation text as a toast.
        assertEquals(settings.getString(R.string.restore_text), ShadowToast.getTextOfLatestToast());
    }
}
