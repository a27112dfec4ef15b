/*
 * Models one entry of the main feed, which is either a course with chapters or a banner with image
 * URLs and a click action, told apart by is_banner. Chapter lookups walk the chapters array in
 * order. getChapterById goes through getChapters and so copes with a missing array, while
 * getChapterIds, loadAllChapterCards and getNextChapter read the field directly.
 */
package ru.garvovex.ap076.ServerBD.FeedJSON;

import java.util.Arrays;

public class Feed {

    private String id;
    private String title;
    private String description;
    private Chapter[] chapters;
    /**
     * Only the value 1 marks a banner; 0, or a missing key that leaves the default 0, means a
     * course.
     */
    private int is_banner;              // 1 => баннер, иначе -- курс
    private String small_url;           // ссылка на картинку баннера
    private String large_url;           // то же
    private String action;              // действие по клику на баннер
    private String action_key;          // дополнительный ключ для действия по клику баннером






    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public Chapter[] getChapters() {
        // A banner feed may come without a chapters array; it has none then.
        return chapters == null ? new Chapter[0] : chapters;
    }

    public boolean isBanner() {
        return is_banner == 1;
    }

    public String getSmallUrl() {
        return small_url;
    }
    public String getLargeUrl() {
        return large_url;
    }
    public String getAction() {
        return action;
    }
    public String getActionKey() {
        return action_key;
    }

    public String[] getChapterIds() {
        // Reads the field directly, so a feed without a chapters array throws here instead of
        // giving an empty array.
        String[] res = new String[chapters.length];
        for (int i=0; i<chapters.length; i++) {
            res[i] = chapters[i].getId();
        }
        return res;
    }

    public void loadAllChapterCards() {
        for (Chapter c : chapters) {
            // Each chapter starts its own network load, and the loads finish independently in no
            // set order.
            c.loadCards();
        }
    }

    public Chapter getNextChapter(String id) {
        for (int i=0; i<chapters.length; i++) {
            // The last chapter has no successor, so a match at the end gives null, as does an
            // unknown id. For example, with chapters a, b, c, getNextChapter("b") returns c and
            // getNextChapter("c") returns null.
            if (chapters[i].getId().equals(id))
                if (i < chapters.length-1)
                    return chapters[i+1];
        }
        return null;
    }

    public Chapter getChapterById(String id) {
        for (Chapter ch: getChapters()){
            if (ch.getId().equals(id))
                return ch;
        }
        return null;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each Chapter with Object's default toString, since Chapter
        // defines none.
        return "Feed{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", chapters=" + Arrays.toString(chapters) +
                ", is_banner=" + is_banner +
                ", small_url='" + small_url + '\'' +
                ", large_url='" + large_url + '\'' +
                ", action='" + action + '\'' +
                ", action_key='" + action_key + '\'' +
                '}';
    }
}
