/*
 * Represents a chapter of a course feed and loads its cards, either from a local file or over the
 * network. Gson fills id, title, tags, free and cards, and skips the transient URL, path,
 * listeners and disposable. loadCards fetches Cards with Rx2AndroidNetworking on an IO thread and
 * stores them on the main thread. It then tells the OnLoadCardsListener and saves feeds through
 * ServerData. loadCardsFromArchive reads the local file and reports to the separate archive
 * listener instead.
 */
package ru.garvovex.ap076.ServerBD.FeedJSON;

import android.util.Log;

import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ru.garvovex.ap076.ServerBD.CardsJSON.Card;
import ru.garvovex.ap076.ServerBD.CardsJSON.Cards;
import ru.garvovex.ap076.ServerBD.ServerData;

public class Chapter {


    public interface OnLoadCardsListener {
        void onLoad(Chapter chapter);       // каллбэк на загрузку карточки
        void onError(Chapter chapter);      // каллбэк ошибки загрузки
    }

    public interface OnArchiveLoadCardsListener {
        void onLoad(Chapter chapter);       // каллбэк на загрузку карточки
        void onError(Chapter chapter);      // каллбэк ошибки загрузки
    }


    private String id;
    private String title;
    private String tags;                // тэги поиска
    private Cards cards;                // данные карточек
    /**
     * These initializers run before the constructor body, while id is still null, so the
     * constructor sets both values again. The loading methods ask ServerData for the URL and path
     * by id each time rather than reading these fields.
     */
    transient private String cardsUrl = ServerData.getInstance().getChapterUrl(id);
    transient private String cardsLocalPath = ServerData.getInstance().getChapterLocalPath(id);

    /**
     * An Integer, so a missing key stays null; isFree treats null as not free.
     */
    private Integer free = null;        // если значение 1 - то главу можно смотреть без подписки

    transient private OnLoadCardsListener onLoadCardsListener;
    transient private OnArchiveLoadCardsListener onArchiveLoadCardsListener;
    transient private CompositeDisposable disposable;



    public Chapter(String id, String title, String tags) {
        this.id = id;
        this.title = title;
        this.tags = tags;

        cards = null;

        this.cardsUrl = ServerData.getInstance().getChapterUrl(this.id);
        this.cardsLocalPath = ServerData.getInstance().getChapterLocalPath(this.id);

        Log.i("SNAKE", "Chapter()  ->  cardsUrl: " + cardsUrl + ", cardsLocalPath: " + cardsLocalPath);
    }


    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getTags() {
        return tags;
    }
    /**
     * Throws NullPointerException if cards were never loaded, so check hasCards first;
     * getBackground below behaves the same.
     */
    public Card[] getCards() {
        return cards.getCards();
    }
    public Cards.Background getBackground() {
        return cards.getBackground();
    }

    public void setOnLoadCardsListener(OnLoadCardsListener onLoadCardsListener) {
        this.onLoadCardsListener = onLoadCardsListener;
    }
    public void setOnArchiveLoadCardsListener(OnArchiveLoadCardsListener listener) {
        this.onArchiveLoadCardsListener = listener;
    }

    public boolean hasCards() {
        return cards != null;
    }

    public void loadCardsFromArchive() {
        try {
            // A failed read or parse goes to the catch and onError, and saveFeeds runs only after
            // a successful parse.
            String json = ServerData.readTextFromFile(ServerData.getInstance().getChapterLocalPath(id));
            cards = new Cards().fromJsonString(json);
            ServerData.getInstance().saveFeeds();

            if (this.onArchiveLoadCardsListener != null) {
                this.onArchiveLoadCardsListener.onLoad(this);
            }
        } catch (Exception e) {
            if (this.onArchiveLoadCardsListener != null) {
                this.onArchiveLoadCardsListener.onError(this);
            }
        }
    }

    public void loadCards() {
        // Each load disposes only its own subscription, not that of a later load of this chapter.
        final CompositeDisposable disposable = this.disposable = new CompositeDisposable();
        Log.i("SNAKE", "loadCards(" + id + ") from " + ServerData.getInstance().getChapterUrl(id));
        // subscribeOn runs the request on an IO thread and observeOn delivers every callback on
        // the main thread, so listeners and saveFeeds run on the main thread.
        Rx2AndroidNetworking.get(ServerData.getInstance().getChapterUrl(id))
                .build()
                .getObjectObservable(Cards.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Cards>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets onError and onComplete dispose it when
                        // the load ends.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(Cards cards) {
                        try {
                            Log.i("SNAKE", "onNext loadCards");
                            // Replaces any cards already held; the listener is told only in
                            // onComplete, not here.
                            Chapter.this.cards = cards;
                        } catch (Exception e) {
                            Log.i("SNAKE", "onNext error loadCards", e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("SNAKE", "onError loadCards. Не удалось загрузить главу " + title + "(" + id + ")   из " + ServerData.getInstance().getChapterUrl(id), e);
                        // On error the cards keep their previous value, which may be null.
                        disposable.dispose();

                        if (onLoadCardsListener != null) {
                            onLoadCardsListener.onError(Chapter.this);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.i("SNAKE", "onComplete loadCards " + id);

                        if (onLoadCardsListener != null) {
                            onLoadCardsListener.onLoad(Chapter.this);
                        }

                        disposable.dispose();
                        ServerData.getInstance().saveFeeds();
                    }
                });
    }


    public boolean search(String str) {
        // Trims and lowercases the query, then looks for it as a substring of the lowercased title
        // or tags; a blank query never matches. For example, "  Verb " matches a chapter titled
        // "Verbs", because "verb" is contained in "verbs". A null query, title or tags throws.
        str = str.trim().toLowerCase();
        return  (title.toLowerCase().contains(str)
                || tags.toLowerCase().contains(str))
                && !str.trim().equals("");
    }

    public boolean isFree() {
        return (free != null) && (free == 1);
    }
}
