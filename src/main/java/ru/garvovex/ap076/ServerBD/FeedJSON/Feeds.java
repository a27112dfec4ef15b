/*
 * Holds the feed array parsed from JSON and offers chapter lookups, search and bulk card loading
 * across all feeds. loadFullData, loadChapterCards, getChapter and setOnLoadCardsListener skip
 * banner feeds, but getNextChapter, searchChapters and getChapterById look at every feed. A
 * chapter reads its listener only when its load completes, so a listener set after that point
 * misses that chapter's callback. Every method here iterates the parsed array, which is null on an
 * instance that was never parsed.
 */
package ru.garvovex.ap076.ServerBD.FeedJSON;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.garvovex.ap076.ServerBD.BaseJSON;

public class Feeds extends BaseJSON {

    private Feed[] feed;

    public Feeds() {
    }

    public Feed get(int index) {
        return feed[index];
    }

    public int length() {
        return feed.length;
    }


    /**
     * Returns a new Feeds; the receiver stays unchanged, as with fromJsonString.
     */
    public Feeds fromJson(JSONObject jsonData) {
        return new Gson().fromJson(jsonData.toString(), Feeds.class);
    }

    public Feeds fromJsonString(String jsonBuffer) {
        return new Gson().fromJson(jsonBuffer, Feeds.class);
    }

    public Feed[] getFeeds() {
        return feed;
    }

    public void loadFullData() {
        // Starts one network load per chapter of every course feed; each chapter reports to the
        // listener set on it.
        for (Feed f : feed) {
            if (!f.isBanner()) {
                f.loadAllChapterCards();
            }
        }
    }

    public void loadChapterCards(String id) {
        Chapter ch = getChapter(id);
        if (ch != null)
            ch.loadCards();
    }

    /**
     * Returns the first chapter with this id among course feeds only, unlike getChapterById, which
     * also checks banner feeds.
     */
    public Chapter getChapter(String id) {
        for (Feed f : feed) {
            if (!f.isBanner()) {
                Chapter[] ch_aray = f.getChapters();
                for (Chapter ch : ch_aray) {
                    if (ch.getId().equals(id))
                        return ch;
                }
            }
        }
        return null;
    }

    public void setOnLoadCardsListener(Chapter.OnLoadCardsListener listener) {
        for (Feed f : feed) {
            if (!f.isBanner()) {
                Chapter[] ch_aray = f.getChapters();
                for (Chapter ch : ch_aray) {
                    ch.setOnLoadCardsListener(listener);
                }
            }
        }
    }


    public Chapter getNextChapter(String id) {
        for (Feed f : feed) {
            // A successor is looked for only within the same feed, so the last chapter of one feed
            // gives null instead of the first chapter of the next feed.
            for (int i=0; i<f.getChapters().length; i++) {
                if (f.getChapters()[i].getId().equals(id)) {
                    if (i < f.getChapters().length-1)
                        return f.getChapters()[i+1];
                }
            }
        }
        return null;
    }


    public ArrayList<Chapter> searchChapters(String key) {
        ArrayList<Chapter> result = new ArrayList<>();
        for (Feed f: feed) {
            for (Chapter ch: f.getChapters()) {
                // Chapter.search rejects a blank key, so an empty query returns an empty list.
                if (ch.search(key)) result.add(ch);
            }
        }
        return result;
    }

    /**
     * Поиск главы в фидах по id
     * @param id - id главы
     * @return - глава или null, если не нашлось
     */
    public Chapter getChapterById(String id) {
        for (Feed f: feed) {
            // Feed.getChapterById copes with a feed that has no chapters array, so banner feeds
            // are passed over without error.
            Chapter ch = f.getChapterById(id);
            if (ch != null)
                return ch;
        }
        return null;
    }
}
