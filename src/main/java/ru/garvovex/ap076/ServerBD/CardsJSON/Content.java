/*
 * Models one block of a card's content: its type string, file, value, answer and a raw options
 * element. The ContentType enum maps each type name to the string the server sends, so
 * next_chapter matches "nextchapt", and the is methods compare the stored type against it. Test
 * options and quest options are read from the options object under keys "1", "2" and so on, until
 * the first key that fails. This gives a map of strings or a map of Quest objects.
 */
package ru.garvovex.ap076.ServerBD.CardsJSON;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;

import java.util.HashMap;

import ru.garvovex.ap076.OtherClasses.Tests.Quest;

@SuppressWarnings({"UnusedDeclaration", "SameReturnValue", "BooleanMethodIsAlwaysInverted"})
public class Content {
    public enum ContentType {
        image ("image"), text ("text"), test ("test"), quest ("quest"), next_chapter ("nextchapt"), subtext ("subtext"), separator("separator");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }

        public boolean equals(ContentType type) {
            return this.value.equals(type.getValue());
        }

        public boolean equals(String type) {
            return this.value.equals(type);
        }
    }

    public enum NextChapterType {
        next, all
    }


    private String type = null;
    private String file = null;
    private String value = null;
    private String answer = null;
    // Kept as an untyped JSON element because test options are read as plain strings, while quest
    // options are read as nested objects.
    private JsonElement options = null;


    public boolean isImage() {
        return ContentType.image.equals(this.type);
    }

    public boolean isText() {
        return ContentType.text.equals(this.type);
    }

    public boolean isSubtext() {
        return ContentType.subtext.equals(this.type);
    }

    public boolean isTest() {
        return ContentType.test.equals(this.type);
    }

    public boolean isQuest() {
        return ContentType.quest.equals(this.type);
    }

    public boolean isNextChapter() {
        return ContentType.next_chapter.equals(this.type);
    }

    public boolean isSeparator() {
        return ContentType.separator.equals(this.type);
    }

    public String getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    public String getValue() {
        return value;
    }

    public String getAnswer() {
        return answer;
    }

    public HashMap<String, String> getTestOptions() {       // возвращает HashMap с вариантами ответов теста (ключи "1", "2", ... до первого отсутствующего)
        HashMap<String, String> res = new HashMap<>();
        // Starts at 0 and is incremented before use, so the first key tried is "1".
        int n = 0;
        boolean stop = false;
        while (!stop) {
            n++;
            String key = String.valueOf(n);
            try {
                JsonObject jo = options.getAsJsonObject();
                JsonElement je = jo.get(key);

                String val = je.getAsString();

                // Removes every double quote from the option text.
                String optionText = val.replace("\"", "");

                res.put(key, optionText);
            } catch (Exception e) {
                e.printStackTrace();
                stop = true;
            }
        }
        return res;
    }


    public HashMap<String, Quest> getQuestOptions() {
        HashMap<String, Quest> res = new HashMap<>();
        int n = 0;
        boolean stop = false;
        while (!stop) {
            n++;
            String key = String.valueOf(n);

            try {
                JsonObject jo = options.getAsJsonObject();
                // For a missing key this returns null, and toString on it throws, which ends the
                // loop at the first gap as in getTestOptions.
                JsonObject optionObject = jo.getAsJsonObject(key);
                String val = optionObject.toString();
                Quest qst = new Gson().fromJson(val, Quest.class);

                res.put(key, qst);
            } catch (JsonIOException e) {
                e.printStackTrace();
                stop = true;
            } catch (Exception e) {
                stop = true;
            }
        }
        return res;
    }


    public boolean isTextWithSubtext(Content c) {       // true - если предыдущий элемент подтекст, а текущий - текст
        // Passing null, as for the first block of a card, gives false.
        if (c == null)
            return false;
        return c.isSubtext() && this.isText();
    }
}
