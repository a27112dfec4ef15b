/*
 * Sends data pushes straight to MyFirebaseMessagingService and token refreshes to
 * MyFirebaseInstanceIDService, then checks what they produce. A push yields a notification whose
 * content intent opens the screen for the push's action, and a token refresh yields a registration
 * recorded by the test server. Each test first follows SplashActivity through to the main screen.
 * Clearing BaseActivity's static current field makes the app behave as if no screen is open, and
 * the subscription flag in UserData decides between the subscribe screen and the cards.
 */
package ru.garvovex.ap076;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.CourseDescriptionActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.gui.activity.SubscribingActivity;
import ru.garvovex.ap076.pushes.MyFirebaseInstanceIDService;
import ru.garvovex.ap076.pushes.MyFirebaseMessagingService;
import ru.garvovex.ap076.util.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data pushes become notifications that open the right screen; the push token reaches the push server. */
public class PushTest extends AppTestBase {

    private static NotificationManager notifications() {
        // The Robolectric application's notification manager; its shadow lists every notification
        // posted to it.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands the push service a data push; returns the intent of the notification it shows, or null when it shows none. */
    private static Intent push(String aps, String action, String key) {
        // The action key is left out entirely when null, as a subscribe push carries none.
        Map<String, String> data = new HashMap<>();
        data.put("aps", aps);
        data.put("action", action);
        if (key != null) data.put("action_key", key);
        // Clearing first means the list read below holds only the notifications from this one
        // push.
        notifications().cancelAll();
        // setupService builds a fresh service through its onCreate on every call, so no service
        // state carries over between pushes.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, "sender"));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        if (shown.isEmpty()) return null;
        // More than one notification from a single push fails here, not just none.
        assertEquals(1, shown.size());
        assertEquals("Phrase book", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("New phrases", shadowOf(shown.get(0)).getContentText());
        // A pending intent can carry a stack of intents, and the last one is the screen it opens,
        // so only that one is returned.
        Intent[] intents = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * The alert's app_title and body are what push() asserts as the notification's title and text.
     */
    private static final String APS = "{\"alert\":{\"body\":\"New phrases\",\"app_title\":\"Phrase book\"}}";

    @Test
    public void pushesOpenTheirScreens() throws Exception {
        follow(start(SplashActivity.class, new Intent()));

        // With no subscription, a chapter push leads to the subscribe screen instead of the cards,
        // carrying the chapter id, the title found for id 103, and both flags.
        Intent chapter = push(APS, "chapter", "103");
        assertEquals(SubscribingActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("103", chapter.getStringExtra("chapterId"));
        assertEquals("Numbers", chapter.getStringExtra("title"));
        assertTrue(chapter.getBooleanExtra("fromPush", false));
        assertTrue(chapter.getBooleanExtra("toCard", false));

        Intent subscribe = push(APS, "subscribe", null);
        assertEquals(SubscribingActivity.class.getName(), subscribe.getComponent().getClassName());
        assertTrue(subscribe.getBooleanExtra("fromPush", false));

        Intent course = push(APS, "course", "c20");
        assertEquals(CourseDescriptionActivity.class.getName(), course.getComponent().getClassName());
        assertTrue(course.getStringExtra("feed").contains("\"title\":\"Travel\""));
        assertEquals("http://127.0.0.1:8080/en/static/", course.getStringExtra("server"));
        assertEquals("http://127.0.0.1:8080/en/storage/", course.getStringExtra("storage"));
        assertTrue(course.hasExtra("color"));
        assertTrue(course.getBooleanExtra("fromPush", false));

        // Once subscribed, chapter pushes open the cards, both with a screen current and after it
        // is cleared.
        UserData.edit(RuntimeEnvironment.getApplication()).setSubscription(true);
        assertEquals(CardsActivity.class.getName(), push(APS, "chapter", "104").getComponent().getClassName());
        resetStatic(BaseActivity.class, "current"); // the app is closed
        assertEquals(CardsActivity.class.getName(), push(APS, "chapter", "104").getComponent().getClassName());
        assertEquals(CourseDescriptionActivity.class.getName(), push(APS, "course", "c20").getComponent().getClassName());

        // Truncated aps JSON shows nothing, and so does the banner action, even with a valid aps.
        assertNull(push("{\"alert\":", "chapter", "103"));
        assertNull(push(APS, "banner", "1"));
    }

    /** The main screen's resume and a token refresh (also with no screen open) register the token, package, time zone and language; offline nothing is sent. */
    @Test
    public void tokenReachesThePushServer() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The zone is fixed so the registration's timezone can be asserted; the finally block
        // restores it so later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            follow(start(SplashActivity.class, new Intent()));
            // The registration arrives asynchronously, so the test waits for it; this first one
            // comes from the main screen opening.
            waitFor(() -> server.getRegistrations().size() == 1);
            Map<String, String> sent = server.getRegistrations().get(0);
            assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("token"));
            assertEquals("ru.garvovex.ap076", sent.get("package"));
            assertEquals("Europe/Moscow", sent.get("timezone"));
            assertEquals("en", sent.get("language"));

            resetStatic(BaseActivity.class, "current"); // the system may start the service with no screen open
            // A refresh with no screen current still registers, and sends the same map as before.
            Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
            waitFor(() -> server.getRegistrations().size() == 2);
            assertEquals(sent, server.getRegistrations().get(1));

            setConnected(false);
            Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
            // The sleep and a waitFor whose condition already holds give any send that had started
            // time to reach the server before the count is checked.
            Thread.sleep(300);
            waitFor(() -> true);
            assertEquals(2, server.getRegistrations().size());
            // Even offline, the stored push token stays the one that was registered.
            assertEquals(sent.get("token"), UserData.getPushToken(RuntimeEnvironment.getApplication()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
