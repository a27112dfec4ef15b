/*
 * Abstract base for the app's activities that sets the language, analytics, transition animations,
 * keyboard hiding and in-app billing. Static fields tie the activities together: current points at
 * the last resumed activity and backs takeScreenShot and hasConnection(), while startStatus counts
 * started activities so isAppDropDown can tell when none is on screen. Each onResume builds a
 * BillingProcessor. When a network is available, onPostResume then binds to the Play billing
 * service, whose connection callback queries active subscriptions and stores the result in
 * UserData. A purchase callback sets the same flag and reports revenue and an analytics event.
 */
package ru.garvovex.ap076.gui;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.kochava.base.Tracker;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import ru.garvovex.ap076.Application.MyLog;
import ru.garvovex.ap076.NetworkRetrofit.RequestAPI;
import ru.garvovex.ap076.OtherClasses.ChildTest;
import ru.garvovex.ap076.OtherClasses.MusicIntentReceiver;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.util.PhotoCapturer;
import ru.garvovex.ap076.util.UserData;

public abstract class BaseActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String InAppLicenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    protected final int PICK_IMAGE_REQUEST = 1;
    /**
     * Incremented in onStart and decremented in onStop across all subclasses; for example, A
     * started (1), B started (2), A stopped (1) and B stopped (0) leaves isAppDropDown true.
     */
    public static int startStatus = 0;
    private static Bitmap tempBitmap;
    private static final int REQUEST_ENABLE_BT = 1;

    protected static RequestAPI requestApi;
    public static RequestAPI requestApiLogs;
    private static MusicIntentReceiver musicIntentReceiver;
    protected ChildTest childTest;
    /**
     * Holds the most recently resumed activity; the static helpers dereference it, so at least one
     * activity must have reached onResume before they are called.
     */
    public static BaseActivity current;
    /**
     * Overlay view whose tap hides the keyboard and then the overlay itself; it is shown when a
     * registered EditText is touched.
     */
    private View fakeLayout;
    protected PowerManager.WakeLock mWakeLock;
    protected PhotoCapturer photoCapturer;

    /**
     * Opens the same preferences file as the static overload, resolved through the application
     * context.
     */
    public SharedPreferences getAppPreferences(){
        return getAppPreferences(getApplicationContext());
    }

    /**
     * Private preferences file named by the preferences_app_name string resource.
     */
    public static SharedPreferences getAppPreferences(Context context){
        return context.getSharedPreferences(context.getString(R.string.preferences_app_name), Context.MODE_PRIVATE);
    }

    /**
     * Rebuilt on every onResume; the purchase and query helpers below dereference it, so they must
     * run after onResume.
     */
    protected BillingProcessor billingProcessor;


    /**
     * Default forward and back transitions, which subclasses may replace through the setters.
     */
    private PendingTransitionAnimation forwardAnimation = new PendingTransitionAnimation(R.anim.forward_open,
                                                                                        R.anim.forward_close);
    private PendingTransitionAnimation backAnimation = new PendingTransitionAnimation(R.anim.back_open,
                                                                                      R.anim.back_close);


    public BaseActivity() {

    }

    @Override
    public void onDestroy() {
        // Still null if the activity is destroyed before its first onResume.
        if (billingProcessor != null) {
            billingProcessor.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any subclass code that follows super.onCreate, so resources loaded there use
        // the saved locale.
        setLang(UserData.getLanguage(this));

        // The receiver is static, so all activities share one instance, created only once per
        // process.
        if (musicIntentReceiver == null) {
            musicIntentReceiver = new MusicIntentReceiver();
        }

        // Configures the tracker only when analytics is enabled both in resources and by the user
        // and the tracker is not yet configured, so later activities skip this step.
        if (getResources().getBoolean(R.bool.analytics) &&
                UserData.isAnalytics(this) &&
                !Tracker.isConfigured()) {
            Tracker.configure(
                    new Tracker.Configuration(this)
                            .setAppGuid(getString(R.string.kochava_giud)) //  Required
                            .setLogLevel(3)
            );
            Log.i("SNAKE", "Инициализация аналитики");
        }

        // Activities without a support action bar get null here, and the resulting exception is
        // swallowed.
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException e) {
        }


    }

    /**
     * Request code sent with the storage permission request, to be matched in
     * onRequestPermissionsResult.
     */
    protected int REQUEST_PERMISSIONS_CODE = 12345;


    /**
     * True only when both read and write storage permissions are granted.
     */
    protected boolean hasPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public void onStart() {
        super.onStart();
        startStatus = startStatus + 1;
    }

    @Override
    public void onStop() {
        super.onStop();
        startStatus--;
    }

    @Override
    public void onPause() {
        // Any exception from hiding the keyboard is ignored, so super.onPause still runs.
        try {
            hideKeyboard();
        } catch (Exception e) {
        }
        super.onPause();

    }

    /**
     * True when the started count is zero or below, meaning no activity is between onStart and
     * onStop.
     */
    public static boolean isAppDropDown() {
        return startStatus <= 0;
    }

    public void log(Object message) {
        new MyLog(message);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, applies the back transition through
        // toPreviouslyActivity.
        toPreviouslyActivity();
    }


    protected void onResume() {
        super.onResume();
        // Published for static helpers such as takeScreenShot and hasConnection().
        current = this;

        // A new processor is built on each resume, and loading owned purchases refreshes its cache
        // from Google Play.
        billingProcessor = new BillingProcessor(this, InAppLicenseKey, this);
        billingProcessor.initialize();

        billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    @Override
    protected void onPostResume() {
        log("BaseActivity.onPostResume()");
        super.onPostResume();

        // The subscription check binds to the Play service, so it is tried only when some network
        // reports as connected.
        if (hasConnection()) {
            checkSubscription();
        }


    }

    public View getFakeLayout() {
        return fakeLayout;
    }

    /**
     * Each view becomes fakeLayout in turn, so only the last one stays in the field, although
     * every view gets the click listener.
     */
    public void setFakeLayouts(View... fakeView) {
        for (int i = 0; i < fakeView.length; i++) {
            setFakeLayout(fakeView[i]);
        }
    }

    public void setFakeLayout(View v) {
        fakeLayout = v;
        // The click handler hides whatever fakeLayout points to at click time, not necessarily the
        // view that was tapped.
        fakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                hideFakeLayout();
            }
        });
    }

    /**
     * Hides the given views directly, without reading or changing the fakeLayout field.
     */
    public void hideFakeLayouts(View... fakeView) {
        for (int i = 0; i < fakeView.length; i++) {
            hideFakeLayout(fakeView[i]);
        }
    }

    private void hideFakeLayout(View v) {
        v.setVisibility(View.GONE);
    }

    private void hideFakeLayout() {
        fakeLayout.setVisibility(View.GONE);
    }

    private void showFakeLayout() {
        fakeLayout.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Hide the soft keyboard

        try {
            // Uses the focused view's window token; when no view has focus the null access throws
            // and is swallowed, so nothing happens.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void addFieldsWithAutoHideKeyboard(EditText... editText) {
        for (int i = 0; i < editText.length; i++) {
            addFieldWithAutoHideKeyboard(editText[i]);
        }
    }

    private void addFieldWithAutoHideKeyboard(EditText editText) {
        // Returning false passes the touch on to the EditText so it still takes focus; showing the
        // overlay lets a later tap outside dismiss the keyboard, which needs fakeLayout to be set
        // first.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showFakeLayout();
                return false;
            }
        });
    }


    public void startActivity(Intent intent, boolean animation, boolean animationBack) {
        startActivity(intent);

        // The transition override has to follow startActivity directly to apply to this switch;
        // animationBack picks the back pair instead of the forward pair.
        if (animation) {
            if (!animationBack) {
                overridePendingTransition(forwardAnimation.getOpen(), forwardAnimation.getClose()); // Анимация переключения
            } else {
                overridePendingTransition(backAnimation.getOpen(), backAnimation.getClose()); // Анимация переключения
            }

        }

    }

    public void startActivity(Class activity, boolean animation, boolean animationBack) {
        startActivity(new Intent(this, activity), animation, animationBack);
    }

    public void startActivity(Class activity, boolean animationBack) {
        startActivity(new Intent(this, activity), true, animationBack);
    }

    /**
     * Defaults to the forward animation.
     */
    public void startActivity(Class activity) {
        startActivity(new Intent(this, activity), true, false);
    }

    /**
     * Finishes this activity with the back animation, matching startActivity called with
     * animationBack true.
     */
    public void toPreviouslyActivity() {
        finish();
        overridePendingTransition(backAnimation.getOpen(), backAnimation.getClose()); // Анимация переключения
    }

    public void setForwardAnimation(int openAnimation, int closeAnimation) {
        setForwardAnimation(new PendingTransitionAnimation(openAnimation, closeAnimation));
    }

    public void setForwardAnimation(PendingTransitionAnimation forwardAnimation) {
        this.forwardAnimation = forwardAnimation;
    }

    public void setBackAnimation(int openAnimation, int closeAnimation) {
        setBackAnimation(new PendingTransitionAnimation(openAnimation, closeAnimation));
    }

    public void setBackAnimation(PendingTransitionAnimation backAnimation) {
        this.backAnimation = backAnimation;
    }

    /**
     * Pair of animation resource ids for the entering and exiting activity, passed to
     * overridePendingTransition.
     */
    public class PendingTransitionAnimation {
        private int openAnimation;
        private int closeAnimation;

        public PendingTransitionAnimation(int openAnimation, int closeAnimation) {
            this.openAnimation = openAnimation;
            this.closeAnimation = closeAnimation;
        }

        public int getOpen() {
            return openAnimation;
        }

        public void setOpen(int openAnimation) {
            this.openAnimation = openAnimation;
        }

        public int getClose() {
            return closeAnimation;
        }

        public void setClose(int closeAnimation) {
            this.closeAnimation = closeAnimation;
        }
    }

    /**
     * Captures the current activity's window from the drawing cache and crops off the status bar,
     * returning null if the crop fails.
     */
    public static Bitmap takeScreenShot() {

        View decorView = current.getWindow().getDecorView();

        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();

        Bitmap bitmap = decorView.getDrawingCache();

        Rect rect = new Rect();
        current.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The visible frame's top edge is taken as the status bar height; for example, top 48 on a
        // display 1920 high gives a crop 1872 high starting at y 48.
        int statusBarHeight = rect.top;

        Display display = current.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y - statusBarHeight;

        Bitmap bitmapCopy;

        // createBitmap throws when the crop rectangle falls outside the cached bitmap, and that
        // case returns null.
        try {
            bitmapCopy = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height);
        } catch (Exception e) {
            return null;
        }
        decorView.destroyDrawingCache();

        return bitmapCopy;
    }


    /**
     * Checks Wi-Fi first, then mobile, then whatever network is active; any one that is connected
     * gives true.
     */
    public static boolean hasConnection(Context context) {
        boolean result;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            result = true;
        } else {
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                result = true;
            } else {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                result = activeNetwork != null && activeNetwork.isConnected();
            }
        }

        return result;
    }

    /**
     * Resolves its context through the static current activity, so an activity must have resumed
     * first.
     */
    public static boolean hasConnection() {
        return hasConnection(current.getApplicationContext());
    }

    /**
     * Matches by fully qualified class name against the list of running services the system
     * returns.
     */
    protected boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the locale in this activity's Resources configuration; lang must be non-null and is
     * lowercased before use.
     */
    public void setLang(String lang) {
        Resources res = getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();
        configuration.setLocale(new Locale(lang.toLowerCase()));
        res.updateConfiguration(configuration, displayMetrics);
    }


    /**
     * Reads the JVM default locale, which setLang does not change.
     */
    public String getDeviceLang() {
        return Locale.getDefault().getLanguage();
    }


    @Override
    public void onBillingInitialized() {
        Log.i("SNAKE", "onBillingInitialized");

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.i("SNAKE", "onProductPurchased: " + productId);

        // Marks the user as subscribed locally right away; the next service query overwrites the
        // flag.
        UserData.edit(this).setSubscription(true);

        // The event is sent only under the same resource and user switches as configuration, plus
        // consent; any failure is ignored so the revenue report below still runs.
        try {
            if (getResources().getBoolean(R.bool.analytics) &&
                    UserData.isAnalytics(this) &&
                    Tracker.isConsentGrantedOrNotRequired() && Tracker.isConfigured()) {
                Tracker.sendEvent(new Tracker.Event(6)
                        .addCustom("productId", productId)
                );
            }
        } catch (Exception e) {
        }


        // The receipt carries the raw purchase JSON and its signature from the transaction.
        Revenue.Receipt receipt = Revenue.Receipt.newBuilder()
                .withData(details.purchaseInfo.responseData)
                .withSignature(details.purchaseInfo.signature)
                .build();

        // The amount is fixed in micros, so 99_000_000 micros means 99 RUB, reported the same for
        // every product id.
        Revenue revenue = Revenue.newBuilderWithMicros(99_000_000L, Currency.getInstance("RUB"))
                .withProductID(productId)
                .withQuantity(1)
                .withReceipt(receipt)
                .withPayload("{\"source\":\"Google Play\"}")
                .build();
        YandexMetrica.reportRevenue(revenue);


    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // On any billing error the user sees a failure message, this activity closes with the back
        // animation, and the subscription state is read again from the service.
        Log.e("SNAKE", "onBillingError: " + error, error);
        Toast.makeText(this, "Покупка не совершена", Toast.LENGTH_LONG).show();
        toPreviouslyActivity();
        checkSubscription();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.i("SNAKE", "onPurchaseHistoryRestored");
    }


    public void purchase(String sku) {
        // Refreshes owned purchases before launching the one-time purchase flow.
        billingProcessor.loadOwnedPurchasesFromGoogle();
        billingProcessor.purchase(this, sku);
    }


    public void subscribe(String sku) {
        // Refreshes owned purchases, as purchase does, then starts the subscription flow.
        billingProcessor.loadOwnedPurchasesFromGoogle();
        billingProcessor.subscribe(this, sku);
    }

    public boolean playMarketInstalled() {
        // Besides checking that the billing service exists, this refreshes owned purchases, so
        // billingProcessor must already be built.
        billingProcessor.loadOwnedPurchasesFromGoogle();
        return BillingProcessor.isIabServiceAvailable(this);
    }


    public boolean canPurchase() {
        return billingProcessor.isOneTimePurchaseSupported(); // поддержка покупок
    }

    public boolean canSubscribe() {
        return billingProcessor.isSubscriptionUpdateSupported(); // поддержка подписок
    }

    public boolean isPurchase(String sku) {
        // Answers from the processor's purchase cache after reloading it.
        billingProcessor.loadOwnedPurchasesFromGoogle();
        return billingProcessor.isPurchased(sku);
    }

    public boolean isSubscribe(String sku) {
        billingProcessor.loadOwnedPurchasesFromGoogle();
        boolean result = billingProcessor.isSubscribed(sku);
        Log.i("SNAKE", "Подписка " + sku + " активна: " + result);
        return result;
    }


    public boolean hasSubscribe() {
        // Reads the locally stored flag written by requestPurchases and onProductPurchased,
        // without contacting the billing service.
        return UserData.isSubscription(this);
    }


    protected IInAppBillingService mService;
    protected ServiceConnection mServiceConn;

    /**
     * On connect, wraps the binder in the billing interface and queries subscriptions at once; on
     * disconnect, clears mService so the lost connection is not used.
     */
    protected ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                requestPurchases(null);
            }
        };
    }

    /**
     * Holds one purchase's JSON, signature and product id.
     */
    public class PurchaseData {

        public String purchaseData;
        public String signature;
        public String sku;

        public PurchaseData(final String purchaseData, final String signature, final String sku) {
            this.purchaseData = purchaseData;
            this.signature = signature;
            this.sku = sku;
        }
    }


    /**
     * Asks the bound service for owned items of type subs, starting from the first page when the
     * token is null; response code 0 means success.
     */
    private List<PurchaseData> requestPurchases(final String continuationToken) {
        final List<PurchaseData> purchaseDatas = new ArrayList<>();
        try {
            final Bundle ownedItems =
                    mService.getPurchases(3, getPackageName(), "subs", continuationToken);

            final int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {

                final ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                Log.i("SNAKE", "Активных подписок: " + purchaseDataList.size());
                // The stored subscription flag becomes true when at least one item is listed and
                // false for an empty list.
                UserData.edit(this).setSubscription(purchaseDataList.size() > 0);
            } else {
                Log.e("AbstractInAppTool", "Response = " + response);
            }
        } catch (Exception e) {
            // Any exception, including one from an unbound mService, is logged and leaves the flag
            // as it was.
            Log.e("AbstractInAppTool", "Error", e);
        }
        return purchaseDatas;
    }


    /**
     * Binds to the Play Store billing service by explicit package, and the result arrives later
     * through the connection from createServiceConnection.
     */
    private void checkSubscription() {


        final Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        BaseActivity activity = new WeakReference<>(this).get();
        if (activity != null) {

            // Each call creates a new connection and keeps it in mServiceConn; binding through the
            // application context ties the connection to the process instead of this activity.
            mServiceConn = createServiceConnection();
            activity.getApplicationContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }

    }


}
