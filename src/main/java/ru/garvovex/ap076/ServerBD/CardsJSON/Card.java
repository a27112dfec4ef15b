/*
 * Models one card of a chapter: an array of content blocks, an optional sound URL and optional
 * results. The has, is and get methods scan the content array in order and answer from the first
 * block of the matching type; for example, with two image blocks getImage returns the first one's
 * file. chapterId is transient, so Gson neither reads nor writes it, and callers set it after
 * parsing.
 */
package ru.garvovex.ap076.ServerBD.CardsJSON;

public class Card {

    private String id;

    @SuppressWarnings("CanBeFinal")
    protected Content[] content;

    private String sound = null;

    private Result[] results = null;


    transient private String chapterId;


    public String getId() {
        return id;
    }

    public boolean hasTest() {
        // Unlike hasQuest, this and the other scans don't check content for null, so a card parsed
        // without a content array throws here.
        for (Content c: content)
            if (c.isTest())
                return true;
        return false;
    }

    public boolean isNextChapter() {
        for (Content c: content)
            if (c.isNextChapter())
                return true;
        return false;
    }

    public boolean hasSound() {
        return sound != null;
    }

    public String getImage() {
        for (Content c: content)
            if (c.isImage())
                return c.getFile();
        return null;
    }

    public boolean hasSubtext() {
        for (Content c: content)
            if (c.isSubtext())
                return true;
        return false;
    }

    public Content getTest() {
        for (Content c: content)
            if (c.isTest())
                return c;
        return null;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public Content[] getContent() {
        return this.content;
    }

    public boolean hasQuest() {
        // Guards against a card without content, giving false instead of a NullPointerException.
        if (content == null)
            return false;
        for (Content c: content)
            if (c.isQuest())
                return true;
        return false;
    }

    public boolean isResults() {
        return results != null;
    }

    public Result[] getResults() {
        return results;
    }

    public String getSoundUrl() {
        if (hasSound()) {
            return this.sound;
        } else {
            return null;
        }
    }
}
