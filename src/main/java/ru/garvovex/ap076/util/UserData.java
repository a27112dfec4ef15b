/*
 * Reads and writes the app's private SharedPreferences file, whose name comes from a string
 * resource, holding user settings and cached server data. Writes go through an instance from
 * edit(...): each setter puts one value, applies at once and returns this, so calls can be
 * chained. Reads are static, reopen the preferences each time and give a fixed or resource default
 * when a key is missing. Root and Config convert themselves to JSON strings, while Banners and
 * Feeds go through Gson.
 */
package ru.garvovex.ap076.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Date;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.BannersJSON.Banners;
import ru.garvovex.ap076.ServerBD.ConfigJSON.Config;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feeds;
import ru.garvovex.ap076.ServerBD.RootJSON.Root;

public class UserData {

    /**
     * These strings are the stored key names, so changing a value leaves data already saved under
     * the old key unreachable.
     */
    private static final String CONTENT_LANGUAGE = "content_language";
    private static final String LANGUAGE = "language";
    private static final String ROOT_JSON = "rootJSON";
    private static final String CONFIG_JSON = "configJSON";
    private static final String BANNERS_JSON = "bannersJSON";
    private static final String FEED_JSON = "feedJSON";
    private static final String PUSH_TOKEN = "push_token";
    private static final String AUTOPLAY_SOUND = "autoplay_sound";
    private static final String AUTOSCROLL_CARDS = "autoscroll_cards";
    private static final String AUTOSCROLL_CARDS_DELAY = "autoscroll_cards_delay";
    private static final String SOUND_EFFECTS = "sound_effects";
    private static final String ARCHIVE_DOWNLOAD_DATE = "archive_download_data";
    private static final String SOUND_LEVEL = "sound_level";
    private static final String STORAGE = "storage";
    private static final String FIRST_TIME_APP = "FIRST_TIME_APP";
    private static final String FIRST_TIME_CARDS = "FIRST_TIME_CARDS";
    private static final String OFFLINE_ARCHIVE_DOWNLOADED = "archive_downloaded";
    private static final String HELP_HTML = "HELP_HTML";
    private static final String PRIVACY_HTML = "PRIVACY_HTML";
    private static final String AGREEMENT_HTML = "AGREEMENT_HTML";
    private static final String ANALYTICS = "ANALYTICS";
    private static final String SUBSCRIPTION = "SUBSCRIPTION";
    private static final String TOKEN = "token";
    /**
     * One editor per instance; apply() makes values readable at once and writes them to disk in
     * the background, with no failure reported.
     */
    private final SharedPreferences.Editor editor;

    private UserData(SharedPreferences sp) {
        editor = sp.edit();
    }

    public static UserData edit(Context context) {
        return new UserData(getAppPreferences(context));
    }

    public static UserData edit(SharedPreferences sp) {
        return new UserData(sp);
    }


    public UserData setToken(String token) {
        editor.putString(TOKEN, token);
        apply();
        return this;
    }

    /**
     * Takes preferences directly rather than a Context, and returns an empty string when no token
     * is stored.
     */
    public static String getToken(SharedPreferences sp) {
        return sp.getString(TOKEN, "");
    }

    public UserData setRoot(Root r) {
        editor.putString(ROOT_JSON, r.toJsonString());
        apply();
        return this;
    }

    public static Root getRoot(Context context) {
        return new Root().fromJsonString(getAppPreferences(context).getString(ROOT_JSON, null));
    }

    public UserData setConfig(Config c) {
        // Putting null removes the key, so a later getConfig sees the missing-value case.
        editor.putString(CONFIG_JSON, (c != null) ? c.toJsonString() : null);
        apply();
        return this;
    }

    public static Config getConfig(Context context) {
        return new Config().fromJsonString(getAppPreferences(context).getString(CONFIG_JSON, null));
    }

    public UserData setBanners(Banners b) {
        editor.putString(BANNERS_JSON, (b != null) ? new Gson().toJson(b) : null);
        apply();
        return this;
    }

    public static Banners getBanners(Context context) {
        // Gson returns null for a null string, so this gives null when no banners were saved or
        // they were cleared with null; getFeed below behaves the same.
        return new Gson().fromJson(getAppPreferences(context).getString(BANNERS_JSON, null), Banners.class);
    }

    public UserData setFeed(Feeds f) {
        editor.putString(FEED_JSON, (f != null) ? new Gson().toJson(f) : null);
        apply();
        return this;
    }

    public static Feeds getFeed(Context context) {
        return new Gson().fromJson(getAppPreferences(context).getString(FEED_JSON, null), Feeds.class);
    }

    public UserData setLanguage(String lang) {
        Log.e("SNAKE", "setLang " + lang);
        editor.putString(LANGUAGE, lang);
        apply();
        return this;
    }

    public UserData setContentLanguage(String lang) {
        Log.e("SNAKE", "setContentLanguage " + lang);
        editor.putString(CONTENT_LANGUAGE, lang);
        apply();
        return this;
    }

    public static String getLanguage(Context context) {
        // An unset language falls back to the default_language resource, whereas
        // getContentLanguage below returns null.
        return getAppPreferences(context).getString(LANGUAGE, context.getResources().getString(R.string.default_language));
    }

    public static String getContentLanguage(Context context) {
        return getAppPreferences(context).getString(CONTENT_LANGUAGE, null);
    }

    public void apply() {
        editor.apply();
    }

    public static SharedPreferences getAppPreferences(Context context) {
        // Every reader and writer opens the same file because the name comes from the same
        // resource.
        return context.getSharedPreferences(context.getResources().getString(R.string.preferences_app_name), Context.MODE_PRIVATE);
    }

    public UserData setStorageUrl(String url) {
        editor.putString(STORAGE, url);
        apply();
        return this;
    }

    public static String getStorageUrl(Context context) {
        return getAppPreferences(context).getString(STORAGE, null);
    }

    public UserData setSoundEffects(boolean enabled) {
        Log.i("SNAKE", "setSoundEffects " + enabled);
        editor.putBoolean(SOUND_EFFECTS, enabled);
        apply();
        return this;
    }

    public static boolean isSoundEffects(Context context) {
        // Sound effects, autoplay, analytics and both first-time flags default to true;
        // auto-scroll, archive and subscription default to false.
        return getAppPreferences(context).getBoolean(SOUND_EFFECTS, true);
    }

    public UserData setAutoplaySound(boolean enabled) {
        Log.i("SNAKE", "setAutoplaySound " + enabled);
        editor.putBoolean(AUTOPLAY_SOUND, enabled);
        apply();
        return this;
    }

    public static boolean isAutoplaySound(Context context) {
        return getAppPreferences(context).getBoolean(AUTOPLAY_SOUND, true);
    }

    public UserData setAutoScrollCards(boolean enabled) {
        Log.i("SNAKE", "setAutoScrollCards " + enabled);
        editor.putBoolean(AUTOSCROLL_CARDS, enabled);
        apply();
        return this;
    }

    public static boolean isAutoScrollCards(Context context) {
        return getAppPreferences(context).getBoolean(AUTOSCROLL_CARDS, false);
    }

    public UserData setAutoScrollCardsDelay(int delay) {
        Log.i("SNAKE", "setAutoScrollCardsDelay " + delay);
        editor.putInt(AUTOSCROLL_CARDS_DELAY, delay);
        apply();
        return this;
    }

    public static int getAutoScrollCardsDelay(Context context) {
        // The default is the first entry of the auto_scroll_delay_values resource array, so an
        // empty array would throw ArrayIndexOutOfBoundsException.
        return getAppPreferences(context).getInt(AUTOSCROLL_CARDS_DELAY, context.getResources().getIntArray(R.array.auto_scroll_delay_values)[0]);
    }


    public UserData setSoundLevel(int soundLevel) {
        Log.i("SNAKE", "setSoundLevel " + soundLevel);
        editor.putInt(SOUND_LEVEL, soundLevel);
        apply();
        return this;
    }

    public static int getSoundLevel(Context context) {
        // Defaults to 50; the setter does not enforce any range.
        return getAppPreferences(context).getInt(SOUND_LEVEL, 50);
    }

    public UserData setArchiveDownloaded(boolean mode) {
        Log.i("SNAKE", "setArchiveDownloaded " + mode);
        editor.putBoolean(OFFLINE_ARCHIVE_DOWNLOADED, mode);
        apply();
        return this;
    }

    public static boolean isArchiveDownloaded(Context context) {
        return getAppPreferences(context).getBoolean(OFFLINE_ARCHIVE_DOWNLOADED, false);
    }

    public UserData setPushToken(String token) {
        // Unlike the other setters, this log line omits the value.
        Log.i("SNAKE", "setPushToken");
        editor.putString(PUSH_TOKEN, token);
        apply();
        return this;
    }

    public static String getPushToken(Context context) {
        return getAppPreferences(context).getString(PUSH_TOKEN, "");
    }

    public UserData setArchiveLoadedDate(Date date) {
        // date must be non-null because toString is called on it. It is stored as text with minute
        // precision, so seconds are lost, and getArchiveLoadedDate parses it back with the same
        // pattern.
        Log.i("SNAKE", "setArchiveLoadedDate " + date.toString());
        editor.putString(ARCHIVE_DOWNLOAD_DATE, Utils.dateToString(date, "HH:mm dd.MM.yyyy"));
        apply();
        return this;
    }

    public static Date getArchiveLoadedDate(Context context) {
        String date = getAppPreferences(context).getString(ARCHIVE_DOWNLOAD_DATE, null);
        if (date == null) return null;
        // Returns null when the key is missing or when stringToDate cannot parse the stored text.
        return Utils.stringToDate(date, "HH:mm dd.MM.yyyy");
    }

    public static boolean isFirstTimeApp(Context context) {
        return getAppPreferences(context).getBoolean(FIRST_TIME_APP, true);
    }

    public UserData setFirstTimeApp(boolean value) {
        editor.putBoolean(FIRST_TIME_APP, value);
        apply();
        return this;
    }

    public static boolean isFirstTimeCards(Context context) {
        return getAppPreferences(context).getBoolean(FIRST_TIME_CARDS, true);
    }

    public UserData setFirstTimeCards(boolean value) {
        Log.i("SNAKE", "setFirstTimeCards " + value);
        editor.putBoolean(FIRST_TIME_CARDS, value);
        apply();
        return this;
    }

    public UserData setHtmlHelp(String s) {
        // Help, privacy and agreement pages are stored as raw HTML strings, and the getters return
        // null when nothing is stored.
        editor.putString(HELP_HTML, s);
        apply();
        return this;
    }

    public static String getHtmlHelp(Context context) {
        return getAppPreferences(context).getString(HELP_HTML, null);
    }

    public UserData setHtmlPrivacy(String s) {
        editor.putString(PRIVACY_HTML, s);
        apply();
        return this;
    }

    public static String getHtmlPrivacy(Context context) {
        return getAppPreferences(context).getString(PRIVACY_HTML, null);
    }

    public UserData setHtmlAgreement(String s) {
        editor.putString(AGREEMENT_HTML, s);
        apply();
        return this;
    }

    public static String getHtmlAgreement(Context context) {
        return getAppPreferences(context).getString(AGREEMENT_HTML, null);
    }

    public UserData setAnalytics(boolean value) {
        editor.putBoolean(ANALYTICS, value);
        apply();
        return this;
    }

    public static boolean isAnalytics(Context context) {
        return getAppPreferences(context).getBoolean(ANALYTICS, true);
    }

    public UserData setSubscription(boolean value) {
        editor.putBoolean(SUBSCRIPTION, value);
        apply();
        return this;
    }

    public static boolean isSubscription(Context context) {
        return getAppPreferences(context).getBoolean(SUBSCRIPTION, false);
    }

}
