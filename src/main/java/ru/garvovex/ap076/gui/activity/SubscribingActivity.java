/*
 * Shows a full-screen subscription offer built from the server config and starts a purchase when
 * an offer row or the footer button is tapped. onCreate fills the title, subtitle, feature rows,
 * duration rows and footer from ServerData, and loads the disclaimer HTML on a background thread.
 * Purchase results arrive through the BillingProcessor callbacks. On a billing error with a
 * network connection, the activity binds to the Play billing service and reads the active "subs"
 * purchases to decide whether the user is subscribed anyway. Each outcome ends in onBackPressed,
 * which routes by the SUCCESS flag and the "fromPush", "toCard", "chapterId" and "title" intent
 * extras.
 */
package ru.garvovex.ap076.gui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.kochava.base.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.ConfigJSON.Duration;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.util.UserData;

public class SubscribingActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Set true by a confirmed purchase, or when the billing service lists at least one active
     * subscription. onBackPressed reads it to pick the next screen.
     */
    private boolean SUCCESS = false;

    @Override
    public void onBackPressed() {
        // Branch order matters. An unsuccessful visit opened from a push always goes to
        // MainActivity. So the later push branches run only after SUCCESS became true.
        if(!SUCCESS && getIntent().getBooleanExtra("fromPush", false)) {
            startActivity(MainActivity.class, true, true);
            finish();
        } else if(getIntent().getBooleanExtra("fromPush", false) && getIntent().getBooleanExtra("toCard", false)) {
            // Opened from a push with a successful purchase and a card target: the user continues
            // to that chapter's cards and keeps the push flag.
            startActivity(new Intent(this, CardsActivity.class)
                    .putExtra("chapterId", getIntent().getStringExtra("chapterId"))
                    .putExtra("title", getIntent().getStringExtra("title"))
                    .putExtra("fromPush", true), true, false);
            finish();
        } else if (getIntent().getBooleanExtra("fromPush", false) && !getIntent().getBooleanExtra("toCard", false)) {
            // Opened from a push with a successful purchase but no card target.
            startActivity(MainActivity.class, true, true);
            finish();
        } else if (getIntent().getBooleanExtra("toCard", false) && UserData.isSubscription(this)) {
            // Not opened from a push: go on to the cards only if the stored subscription flag is
            // set. For example, fromPush=false, toCard=true and no subscription falls through to
            // toPreviouslyActivity.
            startActivity(new Intent(this, CardsActivity.class)
                    .putExtra("chapterId", getIntent().getStringExtra("chapterId"))
                    .putExtra("title", getIntent().getStringExtra("title"))
                    .putExtra("fromPush", getIntent().getBooleanExtra("fromPush", false)), true, false);
            finish();
        } else {
            toPreviouslyActivity();
        }
    }

    private View cross, refresh;
    private TextView title, subtitle, disclaimer;
    private ViewGroup footer, features, durations;
    /**
     * In-app id of the last tapped offer. It is sent with the analytics event after the billing
     * re-check and cleared after every outcome.
     */
    private String currentProductId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribing_v2);
        cross = findViewById(R.id.close);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        refresh.setVisibility(View.INVISIBLE);
        ServerData sd = ServerData.getInstance();
        String[] features = sd.getConfig().getSubscription().getFullscreen().getFeatures();
        Duration[] durations = sd.getConfig().getSubscription().getDurations();

        title = findViewById(R.id.title);
        title.setText(ServerData.getInstance(this).getConfig().getSubscription().getFullscreen().getTitle());

        subtitle = findViewById(R.id.subtitle);
        subtitle.setText(ServerData.getInstance(this).getConfig().getSubscription().getFullscreen().getSubtitle());
        disclaimer = findViewById(R.id.disclaimer);

        this.features = findViewById(R.id.features);
        this.durations = findViewById(R.id.durations);
        footer = findViewById(R.id.footer_view);
        initFeatures(features);
        initDurations(durations);
        initDisclaimer();
        // The footer buys durations[0], the same offer as the only duration row shown when several
        // are configured.
        initFooter(durations[0]);
    }

    private void initDisclaimer() {
        // The Jsoup download runs on a worker thread, and views are only touched through
        // runOnUiThread. A failed download shows "404". With no connection the disclaimer is left
        // empty.
        if (hasConnection()) {
            log("hasConnection()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = ServerData.getInstance(getApplicationContext()).getConfig().getSubscription().getFullscreen().getDisclaimer();
                        final String html = Jsoup.connect(url).get().html();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showText(html);
                            }
                        });

                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disclaimer.setText("404");
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            log("!hasConnection()");
            disclaimer.setText("");
        }
    }

    private void showText(String html) {
        log("HTML: " + html);
        disclaimer.setText(Html.fromHtml(html));
        // LinkMovementMethod makes links inside the disclaimer HTML clickable.
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initFeatures(String[] strings) {
        LayoutInflater inflater = getLayoutInflater();
        View view;
        for (String feature : strings) {
            // Each feature string becomes one inflated row. It is inflated with no parent and
            // attached afterwards by addView.
            view = inflater.inflate(R.layout.subscribe_feature_v2, null, false);
            ((TextView) view.findViewById(R.id.feature_text)).setText(feature);
            features.addView(view);
        }
    }

    private void initFooter(final Duration duration) {
        View view = getLayoutInflater().inflate(R.layout.subscribe_footer_button, null, false);
        footer.addView(view);
        // The lookup searches the whole footer and finds the layer in the view just added. A tap
        // records the product id and starts the purchase.
        footer.findViewById(R.id.footer_duration_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SNAKE", "inApp id = " + duration.getInapp());
                currentProductId = duration.getInapp();
                subscribe(duration.getInapp());
            }
        });
    }

    private void initDurations(final Duration[] durations) {
        LayoutInflater inflater = getLayoutInflater();
        View view;
        for (final Duration duration : durations) {
            // Only the first duration is shown when several are configured
            if (durations.length > 1 && duration.equals(durations[0]) == Boolean.FALSE) break;
            // The entry equal to durations[2] gets the v31 layout, which sets no price text. Every
            // other entry gets the v4 layout with its fullscreen price.
            if (durations.length > 1 && duration.equals(durations[2])) {
                view = inflater.inflate(R.layout.subscribe_duration_v31, null, false);
            } else {
                view = inflater.inflate(R.layout.subscribe_duration_v4, null, false);
                ((TextView) view.findViewById(R.id.duration_price)).setText(duration.getFullscreen_price());
            }
            ((TextView) view.findViewById(R.id.duration_title)).setText(duration.getTitle());
            // The discount label is made visible and filled only for durations that report a
            // discount.
            if (duration.hasDiscount()) {
                view.findViewById(R.id.duration_discount).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.duration_discount)).setText(duration.getFullscreen_discount());
            }
            if (durations.length > 1 && duration.equals(durations[2])) {
            }
            // Each row's tap buys that row's own in-app id, captured by the final loop variable.
            view.findViewById(R.id.duration_layer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("SNAKE", "inApp id = " + duration.getInapp());
                    currentProductId = duration.getInapp();
                    subscribe(duration.getInapp());
                }
            });
            this.durations.addView(view);
        }
    }

    /**
     * Shows every configured duration with no early break. When there are several, the entry equal
     * to durations[2] uses the v31 layout and gets the test_button_true_v2 background.
     */
    private void _prev_v2_initDurations(final Duration[] durations) {
        LayoutInflater inflater = getLayoutInflater();
        View view;
        for (final Duration duration : durations) {
            if (durations.length > 1 && duration.equals(durations[2])) {
                view = inflater.inflate(R.layout.subscribe_duration_v31, null, false);
            } else {
                view = inflater.inflate(R.layout.subscribe_duration_v3, null, false);
                ((TextView) view.findViewById(R.id.duration_price)).setText(duration.getFullscreen_price());
            }
            ((TextView) view.findViewById(R.id.duration_title)).setText(duration.getTitle());
            if (duration.hasDiscount()) {
                view.findViewById(R.id.duration_discount).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.duration_discount)).setText(duration.getFullscreen_discount());
            }
            if (durations.length > 1 && duration.equals(durations[2])) {
                view.findViewById(R.id.duration_layer).setBackgroundResource(R.drawable.test_button_true_v2);
            }
            view.findViewById(R.id.duration_layer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("SNAKE", "inApp id = " + duration.getInapp());
                    currentProductId = duration.getInapp();
                    subscribe(duration.getInapp());
                }
            });
            this.durations.addView(view);
        }
    }

    /**
     * Shows every duration with the v3 layout and its price. When exactly three are configured,
     * the third gets the test_button_false_v2 background.
     */
    private void _prev_initDurations(final Duration[] durations) {
        LayoutInflater inflater = getLayoutInflater();
        View view;
        for (final Duration duration : durations) {
            view = inflater.inflate(R.layout.subscribe_duration_v3, null, false);
            ((TextView) view.findViewById(R.id.duration_title)).setText(duration.getTitle());
            if (duration.hasDiscount()) {
                view.findViewById(R.id.duration_discount).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.duration_discount)).setText(duration.getFullscreen_discount());
            }
            ((TextView) view.findViewById(R.id.duration_price)).setText(duration.getFullscreen_price());
            if (durations.length == 3 && duration.equals(durations[2])) {
                view.findViewById(R.id.duration_layer).setBackgroundResource(R.drawable.test_button_false_v2);
            }
            view.findViewById(R.id.duration_layer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("SNAKE", "inApp id = " + duration.getInapp());
                    currentProductId = duration.getInapp();
                    subscribe(duration.getInapp());
                }
            });
            this.durations.addView(view);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // BaseActivity's handling runs first. Then success is recorded and persisted in UserData,
        // so onBackPressed can route on to the cards or the main screen.
        super.onProductPurchased(productId, details);
        SUCCESS = true;
        UserData.edit(this).setSubscription(true);
        currentProductId = null;
        onBackPressed();
    }


    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // With a connection the screen stays open until checkErrorSubscription has asked the
        // billing service. Without one, a failure toast is shown and the screen is left at once.
        if(hasConnection())
            checkErrorSubscription();
        else {
            Log.e("SNAKE", "onBillingError: " + error, error);
            Toast.makeText(this, "Покупка не совершена", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the result first; only results it does not handle reach the
        // default implementation.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the service connects, it fetches the first page of subscriptions (null continuation
     * token). When it disconnects, mService is cleared.
     */
    protected ServiceConnection createErrorServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                requestErrorPurchases(null);
            }
        };
    }

    /**
     * Asks the billing service (API version 3) for the app's "subs" purchases. Response code 0
     * counts as success, and the list size alone decides the subscription state. The returned list
     * has nothing added to it; the result is delivered through SUCCESS, UserData and onBackPressed
     * instead.
     */
    private List<BaseActivity.PurchaseData> requestErrorPurchases(String continuationToken) {
        Log.i("SNAKE", "requestErrorPurchases");
        List<BaseActivity.PurchaseData> list = new ArrayList<>();
        try {
            Bundle subs = mService.getPurchases(3, getPackageName(), "subs", continuationToken);
            int responseCode = subs.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                ArrayList<String> purchases = subs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                Log.i("SNAKE", "Активных подписок: " + purchases.size());
                // For example, one purchase string sets SUCCESS and stores subscription=true. An
                // empty list stores false and clears a previously saved flag.
                SUCCESS = purchases.size() > 0;
                UserData.edit(this).setSubscription(SUCCESS);
                // Routing happens before the analytics event, so the event is sent even though the
                // screen is already leaving.
                onBackPressed();
                if (SUCCESS) {
                    try {
                        // Event 6 is sent only when the analytics resource flag, the user's
                        // analytics setting, Tracker consent and Tracker configuration all allow
                        // it. Exceptions are swallowed so analytics cannot interrupt the flow.
                        if (getResources().getBoolean(R.bool.analytics) && UserData.isAnalytics(this)
                                && Tracker.isConsentGrantedOrNotRequired() && Tracker.isConfigured()) {
                            Tracker.sendEvent(new Tracker.Event(6).addCustom("productId", currentProductId));
                        }
                    } catch (Exception ignored) {}
                    currentProductId = null;
                }
            } else {
                Log.e("AbstractInAppTool", "Response = " + responseCode);
                onBackPressed();
            }
        } catch (Exception exception) {
            // Any failure here, including a non-zero response or a missing service, still leaves
            // the screen.
            Log.e("AbstractInAppTool", "Error", exception);
            onBackPressed();
        }
        currentProductId = null;
        return list;
    }

    // Binds to the Play billing service to re-check active subscriptions after a billing error
    public void checkErrorSubscription() {
        if (hasConnection()) {
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package makes the bind intent explicit, which Android requires for
            // bindService since version 5.0.
            intent.setPackage("com.android.vending");
            BaseActivity activity = (BaseActivity) new WeakReference<>(this).get();
            if (activity != null) {
                mServiceConn = createErrorServiceConnection();
                // Binds through the application context and keeps the connection in mServiceConn.
                // The purchase check then continues in onServiceConnected.
                activity.getApplicationContext().bindService(intent, mServiceConn, BIND_AUTO_CREATE);
            }
        } else {
            Log.e("SNAKE", "checkErrorSubscription: !hasConnection()");
            Toast.makeText(this, "Покупка не совершена", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    /**
     * Sets the same success state as onProductPurchased, but does not call BaseActivity's purchase
     * handling.
     */
    private void fakeSuccessPurchased() {
        SUCCESS = true;
        UserData.edit(this).setSubscription(true);
        currentProductId = null;
        onBackPressed();
    }
}
