/*
 * Turns Firebase data messages into notifications. onMessageReceived rebuilds the data map as
 * JSON, parses it with Gson into the nested Message, Aps and Alert classes, and drops the push if
 * that fails. getNextActivity then picks the screen from the action and the subscription flag in
 * UserData, and showPushWithTransition posts a high-priority notification on CHANNEL_ID whose tap
 * opens that screen above its declared parents. fillIntent supplies the extras each screen expects
 * by looking chapters, feeds and server addresses up in ServerData, so those must already be
 * loaded for the extras to be complete.
 */
package ru.garvovex.ap076.pushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;


import org.json.JSONObject;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feed;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.CourseDescriptionActivity;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.gui.activity.SubscribingActivity;
import ru.garvovex.ap076.util.UserData;

@SuppressWarnings("ALL")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    // The id of the channel.
    private final String CHANNEL_ID = "CHANNEL_ID";

    /**
     * Called when message is received.
     * <p>
     * "notification" - отображается в трее, если приложение не активно. При активном приложении не обрабатывается
     * "data" - обработка является частью приложения
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "From: " + remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        Log.i("SNAKE", "Принято новое Push-уведомление");


        final Message msg;

        try {
            // Map.toString gives text like {action=chapter, aps=...}. Android's lenient JSONObject
            // parser accepts that form, so a value holding JSON text becomes a nested object, and
            // re-serializing the result gives standard JSON for Gson.
            msg = new Gson().fromJson(new JSONObject(remoteMessage.getData().toString()).toString(), Message.class);
            // A payload without aps.alert is dropped here as well.
            Log.i("SNAKE", "Body: " + msg.getAps().getAlert().getBody() + ", action: " + msg.getAction() + ", action_key: " + msg.getAction_key());
        } catch (Exception e) {
            Log.e("SNAKE", "Некорректные данные пуш-уведомения");
            return;
        }

        // This number is only logged; showPushWithTransition computes its own for the
        // notification.
        int pushNumber = Math.abs((int) System.currentTimeMillis());
        Log.i("SNAKE", "pushNumber: " + pushNumber);

        Class c = getNextActivity(msg);
        if (c == null) return;

        showPushWithTransition(msg, c);

    }


    /**
     * CHAPTER and SUBSCRIBE both lead to the cards when subscribed and to the subscription screen
     * otherwise, also with no screen open. An unknown action returns null, and then no
     * notification is shown.
     */
    private Class getNextActivity(Message msg) {
        if (msg.getAction().equals(Message.CHAPTER)) {

            if (UserData.isSubscription(this)) {
                return CardsActivity.class;
            } else {
                return SubscribingActivity.class;
            }

        } else if (msg.getAction().equals(Message.SUBSCRIBE)) {

            if (UserData.isSubscription(this)) {
                return CardsActivity.class;
            } else {
                return SubscribingActivity.class;
            }

        } else if (msg.getAction().equals(Message.COURSE)) {
            // Course screens open regardless of the subscription flag.
            return CourseDescriptionActivity.class;
        }

        return null;
    }


    /**
     * Posts a plain notification with no channel ID that opens SplashActivity. Request code 0 and
     * the same intent make every call share one PendingIntent, and FLAG_ONE_SHOT lets it be sent
     * only once.
     */
    private void sendNotification(int id, String title, String body) {

        Log.e("AA", "Send notification");

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon1024)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id /* ID of notification */, builder.build());


    }



    public void showPushWithTransition(Message msg, Class c) {

        // Registering an existing channel ID again changes nothing, so this can run before every
        // notification.
        createNotificationChannel();

        // Play the notification sound.
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        final Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icon144);
        // setLargeIcon needs a Bitmap, so the launcher mipmap is read as a BitmapDrawable to get
        // one.
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // PRIORITY_HIGH governs how the notification pops up before Android 8; from Android 8 on,
        // the channel's IMPORTANCE_HIGH does.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon) // notification icon
                .setLargeIcon(bitmap)
                .setContentTitle(msg.getAps().getAlert().getApp_title()) // title for notification
                .setSound(notificationSound)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentText(msg.getAps().getAlert().getBody()) // message for notification

                .setShowWhen(true)
        ;


        Intent intent = new Intent(this, c);


        // A failure inside fillIntent is only logged, and the notification is still posted with
        // whatever extras were added before it. For example, if the chapter lookup fails,
        // chapterId is already set but title is missing.
        try {
            fillIntent(intent, msg);
        } catch (Exception e) {
            Log.e("SNAKE", "Некорректные данные с сервера", e);
        }


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The back stack comes from the parent declared for the target class c.
        stackBuilder.addParentStack(c);
        stackBuilder.addNextIntent(intent);

        // Casting the millisecond clock to int keeps its low 32 bits, and Math.abs makes it
        // non-negative except for Integer.MIN_VALUE, which stays negative. The value serves as
        // both request code and notification ID, so pushes arriving in different milliseconds get
        // separate notifications with separate intents.
        int pushNumber = Math.abs((int) System.currentTimeMillis());
        Log.e("SNAKE", "pushNumber: " + pushNumber);
        // FLAG_CANCEL_CURRENT combined with the intent fill-in bits; the push's own request code
        // keeps an earlier notification's intent.
        builder.setContentIntent(stackBuilder.getPendingIntent(
                pushNumber, PendingIntent.FLAG_CANCEL_CURRENT | Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES));


        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(pushNumber, builder.build());
    }

    /**
     * Adds the extras for the message's action. Each if tests a distinct constant, so at most one
     * block runs. The extras depend only on the action and not on the screen chosen, so a chapter
     * push to an unsubscribed user still carries chapterId and toCard into SubscribingActivity.
     */
    private void fillIntent(Intent intent, Message msg) {


        if (msg.getAction().equals(Message.CHAPTER)) {

            intent.putExtra("chapterId", msg.getAction_key());
            intent.putExtra("title", ServerData.getInstance().getChapter(msg.getAction_key()).getTitle());
            intent.putExtra("fromPush", true);
            intent.putExtra("toCard", true);


        }



        if (msg.getAction().equals(Message.COURSE)) {


            // The Feed is passed as JSON text, alongside the static and storage server addresses
            // and the first color of a random sequence.
            intent.putExtra("feed", new Gson().toJson(ServerData.getInstance().getFeedById(msg.getAction_key()), Feed.class));
            intent.putExtra("server", ServerData.getInstance().getConfig().getServers().getStatic());
            intent.putExtra("storage", ServerData.getInstance().getConfig().getServers().getStorage());
            intent.putExtra("color", MainActivity.getRandomColorSequence(getApplicationContext()).get(0));

            intent.putExtra("fromPush", true);
        }



        if (msg.getAction().equals(Message.SUBSCRIBE)) {
            intent.putExtra("fromPush", true);
        }
    }


    /**
     * Compares the whole flags value with ==, so it returns true only when flags equals exactly
     * FLAG_STOPPED or exactly FLAG_VM_SAFE_MODE; the outcome is logged before it is returned.
     */
    private boolean AppTurnDown() {
        if (getApplication().getApplicationInfo().flags == ApplicationInfo.FLAG_STOPPED ||
                getApplication().getApplicationInfo().flags == ApplicationInfo.FLAG_VM_SAFE_MODE) {
            Log.e("SNAKE", "Приложение свернуто");
        } else {
            Log.e("SNAKE", "Приложение не свернуто");
        }
        return getApplication().getApplicationInfo().flags == ApplicationInfo.FLAG_STOPPED ||
                getApplication().getApplicationInfo().flags == ApplicationInfo.FLAG_VM_SAFE_MODE;
    }



    /**
     * Starts the screen from whichever activity BaseActivity.current refers to, so that field must
     * be non-null when either overload is called.
     */
    private void showActivity(Intent intent) {
        Log.e("SNAKE", "showActivity()");
        BaseActivity.current.startActivity(intent);
    }
    private void showActivity(Class c) {
        Log.e("SNAKE", "showActivity()");
        BaseActivity.current.startActivity(c);
    }


    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "channel_name", importance);
            channel.setDescription("channel_description");
            // Register the channel with the system.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Gson target for the payload: field names match its keys, hence action_key and app_title.
     * Gson skips the static action constants, which are compared against action.
     */
    public class Message {

        public final static transient String SUBSCRIBE = "subscribe";

        public final static transient String CHAPTER = "chapter";
        public final static transient String COURSE = "course";

        private Aps aps;
        private String action;
        private String action_key;


        public Aps getAps() {
            return aps;
        }

        public String getAction() {
            return action;
        }

        public String getAction_key() {
            return action_key;
        }

    }

    public class Aps {
        /**
         * Holds body and app_title, which become the text and title of the posted notification.
         */
        private Alert alert;
        private String badge;
        private String sound;

        public Alert getAlert() {
            return alert;
        }

        public String getBadge() {
            return badge;
        }

        public String getSound() {
            return sound;
        }
    }

    public class Alert {
        private String body;
        private String app_title;

        public String getBody() {
            return body;
        }

        public String getApp_title() {
            return app_title;
        }
    }

}
