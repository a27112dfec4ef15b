/*
 * Drives the app's start from SplashActivity against served content and checks which screen opens,
 * which content language is loaded, and what cached content allows offline or with the server
 * stopped. Tests build a root.json with withRoot and pass it to serve, and set saved preferences
 * through UserData. Within one test, newProcess clears the ServerData and BaseActivity statics so
 * the next start sees only preferences and the cache. opened waits for the first screen started,
 * then idles the main looper to prove no second one follows; courses reads course names from the
 * main screen's FragmentCourse views.
 */
package ru.garvovex.ap076;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.InternetFailedActivity;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.gui.fragments.FragmentCourse;
import ru.garvovex.ap076.util.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /** The start: SplashActivity loads the stub's content and opens the main screen with its courses. */
    @Test
    public void startReachesMainScreenWithTheFeedsCourses() {
        // The default content is expected to list Basics then Travel, in fragment-manager order.
        Activity main = follow(start(SplashActivity.class, new Intent()));
        assertTrue(main instanceof MainActivity);
        assertEquals(Arrays.asList("Basics", "Travel"), courses(main));
    }

    @Test
    public void oneLanguageIsTakenAndLoadedAndLocalize0KeepsTheDeviceLanguage() throws Exception {
        // force 1 and localize 0 with ru as the only option, so the splash must take ru without
        // offering a choice.
        serve(withRoot(copyOfContent(), 1, 0, "ru"));
        UserData.edit(app()).setLanguage("ru");
        assertEquals(MainActivity.class.getName(), opened(start(SplashActivity.class, new Intent())));
        assertEquals("ru", UserData.getContentLanguage(app()));
        assertEquals("Основы", ServerData.getInstance().getFeeds().get(0).getTitle());
        // The interface language was set to ru before the start, yet with localize 0 it reads en
        // afterwards; the test name calls this the device language.
        assertEquals("en", UserData.getLanguage(app()));
    }

    @Test
    public void aSavedContentLanguageIsLoadedAndLocalize1MakesItTheInterfaceLanguage() {
        // Only the content language is saved and the default root is served, so ru content is
        // picked from the preference alone.
        UserData.edit(app()).setContentLanguage("ru");
        assertEquals(MainActivity.class.getName(), opened(start(SplashActivity.class, new Intent())));
        assertEquals("Основы", ServerData.getInstance().getFeeds().get(0).getTitle());
        assertEquals("ru", UserData.getLanguage(app()));
    }

    @Test
    public void offlineWithNothingSavedTheErrorScreenRetriesOnlyWhenOnline() {
        // No connection and nothing cached from an earlier start.
        setConnected(false);
        Activity splash = start(SplashActivity.class, new Intent());
        Activity failed = follow(splash);
        assertTrue(failed instanceof InternetFailedActivity);
        // The splash finishes itself, so leaving the error screen cannot return to it.
        assertTrue(splash.isFinishing());

        failed.findViewById(R.id.button).performClick();
        // Offline, the retry button only toasts and starts no screen.
        assertEquals(app().getString(R.string.has_not_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failed).getNextStartedActivity());

        setConnected(true);
        failed.findViewById(R.id.button).performClick();
        // Once online, retry restarts SplashActivity rather than opening the main screen directly.
        assertEquals(SplashActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server failing with no cache: no root, then a root with no parts (online, then offline). */
    @Test
    public void withNothingCachedAFailingServerEndsOnOneErrorScreen() throws Exception {
        // The device still counts as connected, so here the request fails, not the connectivity
        // check.
        server.stop();
        assertEquals(InternetFailedActivity.class.getName(), opened(start(SplashActivity.class, new Intent())));

        // The temp folder holds only root.json, so the en and ru roots it names point at paths
        // that do not exist.
        serve(withRoot(Files.createTempDirectory("root").toFile(), 0, 1, "en", "ru"));
        assertEquals(InternetFailedActivity.class.getName(), opened(start(SplashActivity.class, new Intent())));

        // Clears the failed attempt's in-memory state so the offline start begins as a fresh
        // process would.
        newProcess();
        setConnected(false);
        assertEquals(InternetFailedActivity.class.getName(), opened(start(SplashActivity.class, new Intent())));
    }

    @Test
    public void withACacheTheStartGoesOnOfflineOrWithTheServerDown() throws Exception {
        // This first start fills the cache that the later starts fall back on.
        assertTrue(follow(start(SplashActivity.class, new Intent())) instanceof MainActivity);

        newProcess();
        setConnected(false);
        assertEquals(Arrays.asList("Basics", "Travel"), courses(follow(start(SplashActivity.class, new Intent()))));

        newProcess();
        setConnected(true);
        server.stop();
        assertEquals(Arrays.asList("Basics", "Travel"), courses(follow(start(SplashActivity.class, new Intent()))));
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets what lives only in memory, as a new process would; the saved preferences stay. */
    void newProcess() throws Exception {
        // The field names are looked up by reflection, so renaming them in the app breaks this
        // reset.
        resetStatic(ServerData.class, "instance");
        resetStatic(BaseActivity.class, "current");
    }

    /** Writes into the folder a root.json with these languages; ids other than en take ru's content. */
    static File withRoot(File folder, int force, int localize, String... ids) throws Exception {
        List<String> options = new ArrayList<>();
        for (String id : ids) {
            // Example: ids "en", "de" give two options; the de one has title "DE" and icon and
            // root under ru.
            String lang = id.equals("en") ? "en" : "ru";
            options.add(String.format("{\"id\":\"%s\",\"icon\":\"http://127.0.0.1:8080/flags/%s.png\",\"title\":\"%s\","
                    + "\"root\":\"http://127.0.0.1:8080/%s\"}", id, lang, id.toUpperCase(), lang));
        }
        // Example: withRoot(dir, 1, 0, "ru") writes
        // {"force":1,"localize":0,"options":[{"id":"ru",...}]}.
        String root = String.format("{\"force\":%d,\"localize\":%d,\"options\":[%s]}", force, localize, String.join(",", options));
        // Replaces any root.json already in the folder.
        Files.write(new File(folder, "root.json").toPath(), root.getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    /** The class of the one screen the activity opens; a late reply must open no second one. */
    static String opened(Activity from) {
        Intent[] next = new Intent[1];
        // The one-cell array lets the lambda keep the intent it took, since getNextStartedActivity
        // removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Twenty-five rounds of idling with 20 ms sleeps, about half a second, give late
        // background replies time to post to the main looper.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The first intent was already taken, so any intent still queued means a second screen was
        // opened.
        assertNull(shadowOf(from).getNextStartedActivity());
        return next[0].getComponent().getClassName();
    }

    static List<String> courses(Activity main) {
        List<String> courses = new ArrayList<>();
        // Only FragmentCourse entries count, and each must already have its view created.
        for (Fragment fragment : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentCourse) {
                courses.add(((TextView) fragment.getView().findViewById(R.id.course_name)).getText().toString());
            }
        }
        return courses;
    }
}
