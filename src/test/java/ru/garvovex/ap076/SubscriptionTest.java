/*
 * Tests the subscription screen against a fake billing service bound where the Play Store's would
 * be. The tests check which offer is shown, what a buy click asks of the store, how a purchase
 * result or the owned list sets UserData's subscription flag, which screen opens next, and what
 * the Kochava Tracker and YandexMetrica record. FakeStore is shared with billing code running off
 * the main thread: tests set buyResponse and owned before acting, then read buyRequests.
 * resetAnalytics clears the analytics statics before each test and between loop rounds. drain
 * empties the queue of started screens so that started sees only what the action under test
 * opened.
 */
package ru.garvovex.ap076;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.kochava.base.Tracker;
import com.yandex.metrica.YandexMetrica;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.garvovex.ap076.OtherClasses.AccesCheckind.AccessCheck;
import ru.garvovex.ap076.OtherClasses.AccesCheckind.AccessCheckList;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.HelpActivity;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.gui.activity.SubscribingActivity;
import ru.garvovex.ap076.gui.fragments.FragmentCourse;
import ru.garvovex.ap076.util.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscription screen, the billing client (anjlab iab) and the analytics a purchase reports. */
public class SubscriptionTest extends AppTestBase {

    private static final int PLAY_REQUEST = 32459; // the iab library's purchase flow request code

    /** The Play Store's billing service as a test plays it: what the user owns and how it answers a buy request. */
    static class FakeStore extends IInAppBillingService.Stub {
        /**
         * owned feeds getPurchases for subscriptions only; buyRequests records one "type:sku"
         * entry per getBuyIntent call.
         */
        final List<String> owned = new CopyOnWriteArrayList<>(), buyRequests = new CopyOnWriteArrayList<>(); // read off the main thread too
        /**
         * The response code getBuyIntent returns; tests set other codes to steer how the app
         * handles a buy.
         */
        int buyResponse = 0;

        static String purchase(String sku) {
            // Fixed token and purchase time, with autoRenewing true, shaped as a purchase data
            // string.
            return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\",\"purchaseTime\":1,\"autoRenewing\":true}";
        }

        static Bundle answer(int code) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", code);
            return b;
        }

        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            // The request is recorded before answering, so a test sees a buy was asked even when
            // buyResponse is an error code; every answer carries a pending intent.
            buyRequests.add(type + ":" + sku);
            Bundle b = answer(buyResponse);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), 0));
            return b;
        }

        public Bundle getPurchases(int v, String pkg, String type, String token) {
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>();
            // Non-subscription queries get empty lists; for subscriptions, each owned sku is
            // reported as a purchase.
            for (String sku : type.equals("subs") ? owned : new ArrayList<String>()) {
                skus.add(sku);
                data.add(purchase(sku));
            }
            Bundle b = answer(0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            // The signature list reuses the sku strings, keeping all three lists the same length.
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(skus));
            return b;
        }

        public int isBillingSupported(int v, String pkg, String type) { return 0; }
        public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) { return answer(0); }
        public int consumePurchase(int v, String pkg, String token) { return 0; }
        public int stub(int v, String pkg, String type) { return 0; }
        public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return answer(5); }
        public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return answer(5); }
        public Bundle getPurchaseHistory(int v, String pkg, String type, String token, Bundle e) { return answer(0); }
        public int isBillingSupportedExtraParams(int v, String pkg, String type, Bundle e) { return 0; }
    }

    private final FakeStore store = new FakeStore();

    @Before
    public void resetAnalytics() throws Exception {
        // Clearing the configuration makes Tracker.isConfigured reflect only what this test's
        // start does.
        resetStatic(Tracker.class, "configuration");
        for (Class<?> c : new Class<?>[]{Tracker.class, YandexMetrica.class}) {
            // Tracker keeps its events in a static sentEvents list and YandexMetrica its revenues
            // in a static revenues list; both are emptied by reflection.
            Field f = c.getDeclaredField(c == Tracker.class ? "sentEvents" : "revenues");
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        }
    }

    /** Puts the fake store where the billing client and BaseActivity bind (only a test does this). */
    private void installStore() {
        // Routes any bind with this action and package to store through the shadow application.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), store);
    }

    private static MainActivity toMain() {
        return (MainActivity) follow(start(SplashActivity.class, new Intent()));
    }

    private static SubscribingActivity screen(boolean fromPush) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribingActivity.class);
        // A push start carries only fromPush; otherwise the chapter extras "103" and "Numbers"
        // with toCard are expected to come back on the cards intent.
        if (fromPush) intent.putExtra("fromPush", true);
        else intent.putExtra("chapterId", "103").putExtra("title", "Numbers").putExtra("toCard", true);
        return start(SubscribingActivity.class, intent);
    }

    /** The next screen started (checked against cls, null for none). */
    private static Intent started(Class<?> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails unless the next queued screen matches cls, with null meaning none was queued; the
        // intent is taken off the queue.
        assertEquals(cls == null ? null : cls.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * Takes every queued started intent so that earlier screens don't show up in started.
     */
    private static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private static void clickDuration(SubscribingActivity screen) {
        screen.findViewById(R.id.duration_layer).performClick();
        waitFor(() -> true);
    }


    /** A paid chapter asks the parental check, then shows the config's offer; with no store nothing is bought. */
    @Test
    public void paidChapterOpensTheOfferBehindTheParentalCheck() {
        MainActivity main = toMain();
        FragmentCourse basics = (FragmentCourse) main.getSupportFragmentManager().getFragments().get(0);
        drain();
        // Three rounds: a wrong answer, a cancel, then the right answer. A wrong answer picks
        // index 0, or 1 when the right answer is at 0.
        for (String answer : new String[]{"wrong", "cancel", "right"}) {
            basics.getView().findViewById(R.id.chapter3).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String right = null;
            // The dialog title is the check's expression; its right answer is looked up in
            // AccessCheckList.
            for (AccessCheck check : AccessCheckList.getInstance(main).getData()) {
                if (check.getExpression().equals(shadowOf(dialog).getTitle().toString())) right = check.getRightAnswer();
            }
            int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(right);
            if (answer.equals("cancel")) dialog.cancel();
            else shadowOf(dialog).clickOnItem(answer.equals("right") ? index : index == 0 ? 1 : 0);
            waitFor(() -> true);
            assertFalse(dialog.isShowing());
            // After a wrong answer or a cancel, no screen may have opened.
            if (!answer.equals("right")) started(null);
        }
        // Only the right answer opens the offer, carrying the chapter's extras.
        SubscribingActivity screen = (SubscribingActivity) follow(main);
        assertEquals("103", screen.getIntent().getStringExtra("chapterId"));
        assertTrue(screen.getIntent().getBooleanExtra("toCard", false));
        assertEquals("Full access", text(screen, R.id.title));
        assertEquals("All courses and chapters, offline too.", text(screen, R.id.subtitle));
        ViewGroup features = screen.findViewById(R.id.features);
        assertEquals(3, features.getChildCount());
        assertEquals("Offline archive", ((TextView) features.getChildAt(2).findViewById(R.id.feature_text)).getText().toString());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.durations)).getChildCount()); // the code shows the first only
        assertEquals("1 month", text(screen, R.id.duration_title));
        assertEquals("4.99", text(screen, R.id.duration_price));
        // The disclaimer fills in asynchronously, so it is polled.
        waitFor(() -> text(screen, R.id.disclaimer).contains("renews itself"));

        // No store is bound in this test, so the click buys nothing and the screen stays open.
        clickDuration(screen);
        assertFalse(UserData.isSubscription(screen));
        assertFalse(screen.isFinishing());
        started(null);
    }

    /** A purchase the store confirms marks the subscription, is reported and opens the cards; after the opt-out, no tracker. */
    @Test
    public void purchaseMarksSubscriptionReportsItAndOpensTheCards() throws Exception {
        installStore();
        toMain();
        assertEquals("kochava-guid-placeholder", Tracker.getConfiguration().getAppGuid());
        // Round two runs after setAnalytics(false), so the Tracker must be left unconfigured and
        // no events sent.
        for (boolean analytics : new boolean[]{true, false}) {
            SubscribingActivity screen = screen(false);
            assertEquals(analytics, Tracker.isConfigured());
            // The buy answers code 7 while owned already holds the sku; the round expects the flag
            // set and the cards opened without any purchase-flow result.
            store.buyResponse = 7;
            store.owned.add("sub.month");
            drain();
            clickDuration(screen);
            assertEquals("subs:sub.month", store.buyRequests.get(0));
            assertTrue(UserData.isSubscription(screen));
            Intent cards = started(CardsActivity.class);
            assertEquals("103", cards.getStringExtra("chapterId"));
            assertEquals("Numbers", cards.getStringExtra("title"));
            assertTrue(screen.isFinishing());
            assertEquals(analytics ? 1 : 0, Tracker.getSentEvents().size());
            if (analytics) assertEquals("sub.month", Tracker.getSentEvents().get(0).getCustom().get("productId"));
            if (analytics) assertEquals("sub.month", YandexMetrica.getReportedRevenues().get(0).productID);
            // Clears the flag, the owned list and the analytics lists, and switches analytics off
            // for the next round.
            UserData.edit(screen).setAnalytics(false).setSubscription(false);
            store.owned.clear();
            resetAnalytics();
        }
    }

    /** A purchase result fails the check (the app holds no key); online the owned subscriptions decide instead. */
    @Test
    public void unverifiedPurchaseIsReCheckedWithTheStore() {
        installStore();
        toMain();
        for (boolean bought : new boolean[]{false, true}) {
            SubscribingActivity screen = screen(false);
            clickDuration(screen);
            // The click launched the store's pending intent under the iab purchase request code.
            assertEquals(PLAY_REQUEST, shadowOf(screen).getLastIntentSenderRequest().requestCode);
            drain();
            if (bought) store.owned.add("sub.month");
            // A purchase result the app cannot verify; the outcome then depends only on whether
            // owned holds the sku.
            shadowOf(screen).callOnActivityResult(PLAY_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", FakeStore.purchase("sub.month"))
                    .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGJ5IHRoZSBzdG9yZQ=="));
            waitFor(screen::isFinishing);
            assertEquals(bought, UserData.isSubscription(screen));
            started(bought ? CardsActivity.class : null);
            // A confirmed purchase here sends one Tracker event but reports no YandexMetrica
            // revenue.
            assertEquals(bought ? 1 : 0, Tracker.getSentEvents().size());
            assertTrue(YandexMetrica.getReportedRevenues().isEmpty());
        }
    }

    /** The disclaimer shows "404" when its page is missing and nothing offline; a billing error offline toasts and goes back. */
    @Test
    public void disclaimerFailuresAndOfflineBillingError() throws Exception {
        installStore();
        toMain();
        File content = copyOfContent();
        // The disclaimer page is deleted from a copy of the content, so only this test's server is
        // missing it.
        assertTrue(new File(content, "en/legal/disclaimer.html").delete());
        serve(content);
        SubscribingActivity screen = screen(false);
        waitFor(() -> text(screen, R.id.disclaimer).equals("404"));

        setConnected(false);
        SubscribingActivity offline = screen(false);
        // Offline, the disclaimer stays empty rather than showing "404".
        assertEquals("", text(offline, R.id.disclaimer));
        // Error code 6 while offline is expected to toast and close the screen.
        store.buyResponse = 6;
        clickDuration(offline);
        assertEquals("Покупка не совершена", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    /** Back: from a push to the main screen; to the chapter's cards only when subscribed; else it just closes. */
    @Test
    public void backFollowsFromPushAndToCard() {
        toMain();
        drain();
        // Closing a screen opened from a push goes to the main screen.
        screen(true).findViewById(R.id.close).performClick();
        started(MainActivity.class);

        SubscribingActivity unpaid = screen(false);
        unpaid.onBackPressed();
        assertTrue(unpaid.isFinishing());
        started(null);

        // With the flag set, back opens the chapter's cards instead of just closing.
        UserData.edit(unpaid).setSubscription(true);
        screen(false).onBackPressed();
        started(CardsActivity.class);
    }

    /** BaseActivity's check on each resume sets or clears the flag from the store's owned subscriptions. */
    @Test
    public void resumeChecksOwnedSubscriptions() {
        installStore();
        store.owned.add("sub.year");
        // The resume check sets the flag from the store's owned list.
        HelpActivity help = start(HelpActivity.class, new Intent());
        waitFor(() -> UserData.isSubscription(help));
        store.owned.clear();
        // A second start resumes again with owned now empty; the flag is polled through the first
        // screen, which reads the same preferences.
        start(HelpActivity.class, new Intent());
        waitFor(() -> !UserData.isSubscription(help));
    }
}
