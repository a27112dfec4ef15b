/*
 * Process-wide singleton that loads four JSON documents and falls back to copies cached in
 * UserData. loadRoot fetches the root document from a URL in resources; loadOther then fetches
 * config, banners and feeds from URLs built from the root's option for the current content
 * language, so root must be loaded first. Requests run on the io scheduler and deliver on the main
 * thread, each result is cached at once, and whichever piece finishes last, seeing isLoaded true,
 * reports onLoadOther. The class also builds chapter and archive paths under a content folder on
 * external storage, and clears that folder and the cache.
 */
package ru.garvovex.ap076.ServerBD;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.BannersJSON.Banners;
import ru.garvovex.ap076.ServerBD.ConfigJSON.Config;
import ru.garvovex.ap076.ServerBD.FeedJSON.Chapter;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feed;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feeds;
import ru.garvovex.ap076.ServerBD.RootJSON.Option;
import ru.garvovex.ap076.ServerBD.RootJSON.Root;
import ru.garvovex.ap076.util.UserData;

public class ServerData {
    public final static String DATE_FORMAT = "HH:mm dd.MM.yyyy";
    /**
     * Holds the subscriptions of in-flight requests. loadRoot, loadOther and loadSound replace it,
     * and so does config's onComplete; each Observer's onSubscribe adds to whichever instance is
     * current at that moment.
     */
    private CompositeDisposable disposable;
    /**
     * Null means not loaded yet. isLoaded needs this field and the three below all non-null.
     */
    private Root root;
    private Config config;
    private Banners banners;
    private Feeds feeds;
    /**
     * The context passed to the first getInstance call is kept for the singleton's lifetime and
     * used for resources, connectivity and UserData.
     */
    private Context context;
    /**
     * May be null; every callback checks it before use, so loads still run and cache without a
     * listener.
     */
    private OnLoadListener onLoadListener;

    /**
     * onLoadRoot follows loadRoot; onLoadOther follows loadOther once all four pieces are present;
     * onError can be reported once for each piece that has neither a network result nor a cached
     * copy.
     */
    public interface OnLoadListener {
        void onLoadRoot();

        void onLoadOther();

        void onError();
    }

    private static ServerData instance;

    /**
     * Creates the instance lazily on first use; later calls ignore their context argument and
     * return that first instance.
     */
    public static ServerData getInstance(Context context) {
        if (instance == null) {
            instance = new ServerData(context);
        }
        return instance;
    }

    /**
     * Lets callers check before the no-argument getInstance, which returns null until the
     * one-argument form has run.
     */
    public static boolean isInstance() {
        return instance != null;
    }

    public static ServerData getInstance() {
        return instance;
    }

    private ServerData(Context context) {
        this.context = context;
        disposable = new CompositeDisposable();
        root = null;
        config = null;
        banners = null;
        feeds = null;
    }

    /**
     * True only when an active network reports itself connected; a missing service or no active
     * network gives false, which sends every loader to its cache branch.
     */
    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Online, fetches root and caches it in UserData, and onLoadRoot fires on completion. On a
     * request error the cached root is used and onLoadRoot fires; with no cache (or an unreadable
     * one) the listener is told of an error.
     */
    public void loadRoot() {
        disposable = new CompositeDisposable();
        if (isConnected(context)) {
            disposable = new CompositeDisposable();
            Log.i("SNAKE", "loadRoot");
            // The URL comes from resources. The library parses the body into Root; observeOn puts
            // every callback on the main thread, so fields and the listener are only touched
            // there.
            Rx2AndroidNetworking.get(getRootUrl())
                    .build()
                    .getObjectObservable(Root.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Root>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(Root root) {
                            // The result is stored and cached at once, but the listener waits for
                            // onComplete.
                            ServerData.this.root = root;
                            UserData.edit(context).setRoot(ServerData.this.root);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("SNAKE", "loadRoot onError " + e.toString());
                            try {
                                // The Observer has no field of that name, so root here is
                                // ServerData.this.root, unlike the shadowing parameter in onNext.
                                root = UserData.getRoot(context);
                                // Goes on from the cached root, or ends on an error without one.
                                if (onLoadListener != null) {
                                    if (root != null) {
                                        onLoadListener.onLoadRoot();
                                    } else {
                                        onLoadListener.onError();
                                    }
                                }
                            } catch (Exception ex) {
                                if (onLoadListener != null) {
                                    onLoadListener.onError();
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            Log.i("SNAKE", "onComplete loadRoot");
                            // After dispose a CompositeDisposable disposes anything added to it at
                            // once, so the next load must create a new one before subscribing.
                            disposable.dispose();
                            if (onLoadListener != null) {
                                onLoadListener.onLoadRoot();
                            }
                        }
                    });
        } else {
            // onLoadRoot fires here whether or not a cached root exists, so getRoot can still
            // return null after it.
            Log.i("SNAKE", "loadRoot from prefs");
            root = UserData.getRoot(context);
            if (onLoadListener != null) {
                onLoadListener.onLoadRoot();
            }
        }
    }

    /**
     * Writes whatever is in memory to UserData first, then clears the three fields so isLoaded
     * stays false until this round has brought all of them back; root is kept and, when online,
     * supplies the base URL.
     */
    public void loadOther() {
        Log.i("SNAKE", "loadOther");
        // A fresh composite is needed because loadRoot's onComplete disposed the old one, and a
        // disposed composite would cancel the new subscriptions as soon as they were added.
        disposable = new CompositeDisposable();
        if (config != null) {
            UserData.edit(context).setConfig(config);
        }
        if (banners != null) {
            UserData.edit(context).setBanners(banners);
        }
        if (feeds != null) {
            UserData.edit(context).setFeed(feeds);
        }

        config = null;
        banners = null;
        feeds = null;

        loadConfig();
        loadBanners();
        loadFeed();
    }

    private void loadConfig() {
        if (isConnected(context)) {
            Log.i("SNAKE", "loadConfig");
            // getConfigUrl is evaluated now and reads root, so root must be non-null on the online
            // path.
            Rx2AndroidNetworking.get(getConfigUrl())
                    .build()
                    .getObjectObservable(Config.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Config>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(Config config) {
                            Log.i("SNAKE", "onNext loadConfig");
                            ServerData.this.config = config;
                            // Besides the whole config, the storage server URL is cached on its
                            // own key.
                            UserData.edit(context).setConfig(ServerData.this.config);
                            UserData.edit(context).setStorageUrl(ServerData.this.config.getServers().getStorage());
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("SNAKE", "loadConfig onError   " + getConfigUrl());
                            try {
                                // Inside the Observer, config refers to the outer field. A null
                                // cache reports onError; otherwise onLoadOther fires only if the
                                // other pieces are already present.
                                config = UserData.getConfig(context);
                                if ((config == null) && (onLoadListener != null)) {
                                    onLoadListener.onError();
                                } else if (isLoaded() && (onLoadListener != null)) {
                                    onLoadListener.onLoadOther();
                                }
                            } catch (Exception ex) {
                                if (onLoadListener != null) {
                                    onLoadListener.onError();
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            Log.i("SNAKE", "onComplete loadConfig");
                            // Only the piece that finishes last sees isLoaded true. For example,
                            // if config completes while banners and feeds are still null, nothing
                            // happens, and the later onComplete of feeds reports instead.
                            if (isLoaded()) {
                                disposable.dispose();
                                if (onLoadListener != null) {
                                    onLoadListener.onLoadOther();
                                }
                                // A fresh composite replaces the disposed one so that later
                                // requests can still subscribe.
                                disposable = new CompositeDisposable();
                            }
                        }
                    });
        } else {
            // Offline loads are synchronous and run in loadOther's order, config, banners, then
            // feeds. Because loadOther just nulled the other two, isLoaded cannot be true here,
            // and the report comes from loadFeed.
            Log.i("SNAKE", "loadConfig from prefs");
            config = UserData.getConfig(context);
            // When the listener is null, a null cache falls through to the else branch, where
            // isLoaded is false and nothing happens.
            if ((config == null) && (onLoadListener != null)) {
                disposable.dispose();
                onLoadListener.onError();
            } else {
                if (isLoaded()) {
                    disposable.dispose();
                    if (onLoadListener != null) {
                        onLoadListener.onLoadOther();
                    }
                }

            }
        }
    }

    private void loadBanners() {
        if (isConnected(context)) {
            Log.i("SNAKE", "loadBanners");
            Rx2AndroidNetworking.get(getBannersUrl())
                    .build()
                    .getObjectObservable(Banners.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Banners>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(Banners banners) {
                            Log.i("SNAKE", "onNext loadBanners");
                            ServerData.this.banners = banners;
                            UserData.edit(context).setBanners(ServerData.this.banners);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("SNAKE", "loadBanners onError   " + getBannersUrl());
                            try {
                                // Inside the Observer, banners refers to the outer field. This
                                // follows the same rule as config: a null cache reports onError,
                                // otherwise onLoadOther fires only if this was the missing piece.
                                banners = UserData.getBanners(context);
                                if ((banners == null) && (onLoadListener != null)) {
                                    onLoadListener.onError();
                                } else if (isLoaded() && (onLoadListener != null)) {
                                    onLoadListener.onLoadOther();
                                }
                            } catch (Exception ex) {
                                if (onLoadListener != null) {
                                    onLoadListener.onError();
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            Log.i("SNAKE", "onComplete loadBanners");
                            // Unlike config's branch, this one does not create a new composite
                            // after disposing.
                            if (isLoaded()) {
                                disposable.dispose();
                                if (onLoadListener != null) {
                                    onLoadListener.onLoadOther();
                                }
                            }
                        }
                    });
        } else {
            Log.i("SNAKE", "loadBanners from prefs");
            // A cached value restores banners; onLoadOther can only fire here if config is present
            // and feeds was loaded earlier.
            banners = UserData.getBanners(context);
            if ((banners == null) && (onLoadListener != null)) {
                disposable.dispose();
                onLoadListener.onError();
            } else {
                if (isLoaded()) {
                    disposable.dispose();
                    if (onLoadListener != null) {
                        onLoadListener.onLoadOther();
                    }
                }

            }
        }
    }

    private void loadFeed() {
        if (isConnected(context)) {
            Log.i("SNAKE", "loadFeed");
            Rx2AndroidNetworking.get(getFeedUrl())
                    .build()
                    .getObjectObservable(Feeds.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Feeds>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(Feeds feeds) {
                            Log.i("SNAKE", "onNext loadFeed");
                            ServerData.this.feeds = feeds;
                            UserData.edit(context).setFeed(ServerData.this.feeds);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Unlike the other loaders, this one also passes the throwable to the
                            // log.
                            Log.e("SNAKE", "loadFeed onError  " + getFeedUrl(), e);
                            try {
                                // Inside the Observer, feeds refers to the outer field; the
                                // fallback rule is the same as for config and banners.
                                feeds = UserData.getFeed(context);
                                if ((feeds == null) && (onLoadListener != null)) {
                                    onLoadListener.onError();
                                } else if (isLoaded() && (onLoadListener != null)) {
                                    onLoadListener.onLoadOther();
                                }
                            } catch (Exception ex) {
                                if (onLoadListener != null) {
                                    onLoadListener.onError();
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            Log.i("SNAKE", "onComplete loadFeed");
                            if (isLoaded()) {
                                disposable.dispose();
                                if (onLoadListener != null) {
                                    onLoadListener.onLoadOther();
                                }
                            }
                        }
                    });
        } else {
            Log.i("SNAKE", "loadFeed from prefs");
            // This runs last in an offline loadOther. If root is present and config and banners
            // came from cache, isLoaded is true here and this branch reports onLoadOther.
            feeds = UserData.getFeed(context);
            if ((feeds == null) && (onLoadListener != null)) {
                disposable.dispose();
                onLoadListener.onError();
            } else {
                if (isLoaded()) {
                    disposable.dispose();
                    if (onLoadListener != null) {
                        onLoadListener.onLoadOther();
                    }
                }

            }
        }
    }

    /**
     * The response is parsed as Config and only logged; the path argument is not read in this
     * method.
     */
    private void loadSound(String url, String path) {
        disposable = new CompositeDisposable();
        if (isConnected(context)) {
            Log.i("SNAKE", "loadSound: " + url);
            Rx2AndroidNetworking.get(url)
                    .build()
                    .getObjectObservable(Config.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Config>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(Config newConfig) {
                            Log.i("SNAKE", "onNext loadSound");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("SNAKE", "loadSound onError   " + url, e);
                        }

                        @Override
                        public void onComplete() {
                            Log.i("SNAKE", "onComplete loadSound");
                            disposable.dispose();
                            disposable = null;
                        }
                    });
        } else {
            // The offline branch reloads config from cache and reports onLoadOther without
            // checking isLoaded.
            Log.i("SNAKE", "loadConfig from prefs");
            config = UserData.getConfig(context);
            if (onLoadListener != null) {
                onLoadListener.onLoadOther();
            }
        }
    }

    /**
     * Delegates to feeds, so feeds must already be loaded.
     */
    public void loadChapterCards(String chapter_id) {
        feeds.loadChapterCards(chapter_id);
    }

    private String getRootUrl() {
        return context.getResources().getString(R.string.root_json_url);
    }

    /**
     * The URL is the root option for the current content language, then "/", then the postfix
     * resource; for example, a root "R" with postfix "P" gives "R/P". The same pattern is used for
     * banners and feed.
     */
    private String getConfigUrl() {
        String url = "";
        url += root.getOption(UserData.getContentLanguage(context)).getRoot() + "/";
        url += context.getResources().getString(R.string.config_postfix_json_url);
        return url;
    }

    private String getBannersUrl() {
        String url = "";
        url += root.getOption(UserData.getContentLanguage(context)).getRoot() + "/";
        url += context.getResources().getString(R.string.banners_postfix_json_url);
        return url;
    }

    private String getFeedUrl() {
        String url = "";
        url += root.getOption(UserData.getContentLanguage(context)).getRoot() + "/";
        url += context.getResources().getString(R.string.feed_postfix_json_url);
        return url;
    }

    /**
     * Needs config. The URL is the storage server, then "/", then the chapter id joined directly
     * to the postfix; for example, storage "S" and id "7" give "S/7" followed by the postfix.
     */
    public String getChapterUrl(String chapter_id) {
        String url = "";
        url += config.getServers().getStorage() + "/";
        url += chapter_id;
        url += context.getResources().getString(R.string.chapter_postfix_json_url);
        Log.i("SNAKE", "getChapterUrl = " + url);
        return url;
    }

    /**
     * Mirrors getChapterUrl locally as content folder/language/id+postfix. If the content folder
     * cannot be created, string concatenation puts the text "null" at the start.
     */
    public String getChapterLocalPath(String chapter_id) {
        String path = "";
        path += getContentFolderPath() + "/";
        path += UserData.getContentLanguage(context) + "/";
        path += chapter_id;
        path += context.getResources().getString(R.string.chapter_postfix_json_url);
        Log.i("SNAKE", "getChapterLocalPath = " + path);
        return path;
    }

    public Chapter getChapter(String chapter_id) {
        return feeds.getChapter(chapter_id);
    }

    /**
     * Writes the in-memory feeds back to UserData, so changes made through the feed objects are
     * seen by the next cache read.
     */
    public void saveFeeds() {
        UserData.edit(context).setFeed(feeds);
    }

    /**
     * Root counts too, so an offline loadOther with no cached root never reports onLoadOther.
     */
    public boolean isLoaded() {
        return root != null && config != null && banners != null && feeds != null;
    }

    public Root getRoot() {
        return root;
    }

    public Config getConfig() {
        return config;
    }

    public Banners getBanners() {
        return banners;
    }

    public Feeds getFeeds() {
        return feeds;
    }

    public void initDataFromArchive() {

    }

    public void setOnLoadListener(OnLoadListener l) {
        onLoadListener = l;
    }

    /**
     * Delegates to feeds, so feeds must be non-null.
     */
    public void setOnLoadCardsListener(Chapter.OnLoadCardsListener l) {
        feeds.setOnLoadCardsListener(l);
    }

    /**
     * Linear scan that returns the first feed whose id equals the argument, or null when none
     * does; each feed's id must be non-null.
     */
    public Feed getFeedById(String id) {
        for (Feed feed : feeds.getFeeds()) {
            if (feed.getId().equals(id)) {
                return feed;
            }
        }
        return null;
    }

    public Chapter getNextChapter(String id) {
        return feeds.getNextChapter(id);
    }

    /**
     * Deletes only the current language's content folder, clears the cached config, banners and
     * feeds, and marks the archive as not downloaded. The cached root and the in-memory fields are
     * left as they are.
     */
    public void removeContentCash() {
        deleteContentFolder();
        removePrefsCash();
        UserData.edit(context).setArchiveDownloaded(false);
        // The deprecated Date constructor counts years from 1900 and months from zero.
        UserData.edit(context).setArchiveLoadedDate(new Date(80, 0, 1));
    }

    private void removePrefsCash() {
        UserData.edit(context).setConfig(null);
        UserData.edit(context).setBanners(null);
        UserData.edit(context).setFeed(null);
        Log.i("SNAKE", "Очищены prefs");
    }

    /**
     * Creates the folder on demand; null means it neither existed nor could be created.
     */
    public String getContentFolderPath() {
        String path = getPackageFolderPath() + "/content";
        File file = new File(path);
        if (file.exists()) {
            return path;
        } else {
            if (file.mkdirs()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Builds external storage/Android/data/<package>; mkdirs also creates missing parents, and
     * null is returned when creation fails.
     */
    public String getPackageFolderPath() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/"
                + context.getPackageName();
        File file = new File(path);
        if (file.exists()) {
            return path;
        } else {
            if (file.mkdirs()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Per-language subfolder of the content folder, created on demand in the same way.
     */
    public String getLanguageContentFolderPath() {
        String path = getContentFolderPath()
                + "/" + UserData.getContentLanguage(context);
        File file = new File(path);
        if (file.exists()) {
            return path;
        } else {
            if (file.mkdirs()) {
                return path;
            }
        }
        return null;
    }

    public ArrayList<Chapter> searchChapters(String search_string) {
        return feeds.searchChapters(search_string);
    }

    /**
     * Needs config. This chain runs from the URL string to a Uri, then to its last path segment,
     * then to a local path; for example, ".../a/b.zip" gives the name "b.zip" and the local path
     * "<content>/b.zip".
     */
    public String getArchivePath() {
        return config.getArchive_url();
    }

    public Uri getArchiveUrl() {
        return Uri.parse(getArchivePath());
    }

    public String getArchiveName() {
        return getArchiveUrl().getLastPathSegment();
    }

    public String getArchiveLocalPath() {
        return getContentFolderPath() + "/" + getArchiveName();
    }

    /**
     * Returns null when the file cannot be opened and "" on a read error. Otherwise lines are
     * joined with no separator, because readLine drops line terminators, so "a\nb" reads as "ab".
     * Bytes are decoded with the platform default charset.
     */
    public static String readTextFromFile(String path) {
        File file = new File(path);

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("SNAKE", "Файл не существует " + file.getPath());
            e.printStackTrace();
            return null;
        }

        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            inputStream.close();

            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Log.e("SNAKE", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("SNAKE", "Can not read file: " + e.toString());
        }
        return "";
    }

    /**
     * Returns false when no archive is marked as downloaded, or when config or its last-updated
     * block is missing. Otherwise it returns true only if the server's course-list date is
     * strictly after the stored load date.
     */
    public boolean needUpdateArchive() {
        if (!UserData.isArchiveDownloaded(context)) {
            return false;
        }

        Date loadedDate = UserData.getArchiveLoadedDate(context);
        if (config == null || config.getLast_updated() == null) {
            return false;
        }

        return config.getLast_updated().getCourselistDate().after(loadedDate);
    }

    /**
     * getLanguageContentFolderPath creates the folder itself if needed, so after deletion the
     * folder is recreated empty.
     */
    public void deleteContentFolder() {
        String path = getLanguageContentFolderPath();
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            deleteRecursive(file.getAbsolutePath());
        }
        file.mkdirs();
    }

    /**
     * Depth-first: children are removed before their parent, because File.delete only removes
     * empty directories. Return values of delete are ignored.
     */
    public static void deleteRecursive(String filename)
    {
        File fileOrDirectory = new File(filename);
        if (fileOrDirectory.isDirectory())
        {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child.getPath());
            }

        }
        fileOrDirectory.delete();
    }

    /**
     * Returns true if any root option's id equals the argument; a null id, a missing root or an
     * empty options array gives false. Each option's id must be non-null.
     */
    public boolean hasLanguage(String id) {
        if (id == null || root == null || root.getOptions() == null || root.getOptions().length == 0) {
            return false;
        }
        for (Option option : root.getOptions()) {
            if (option.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

}
