/*
 * Tests pieces of the app one at a time, each without going through the screens that would
 * normally reach them: HelpActivity's back view, PushData's reading of an event map into a title
 * and body, Utils.toDecimal's formatting, and PhotoCapturer's chooser request and result handling.
 * The nested Media provider is registered under the authority "media" before the capture test
 * feeds PhotoCapturer a content Uri, so that Uri's file path comes from the provider's single row.
 */
package ru.garvovex.ap076;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ru.garvovex.ap076.gui.activity.HelpActivity;
import ru.garvovex.ap076.pushes.PushData;
import ru.garvovex.ap076.util.Gears;
import ru.garvovex.ap076.util.PhotoCapturer;
import ru.garvovex.ap076.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts nothing in the app calls yet. */
public class PartsTest extends AppTestBase {

    @Test
    public void helpBackButtonClosesIt() {
        // The activity is started directly with an empty intent, and finishing is checked right
        // after the click, with no looper run in between.
        HelpActivity help = start(HelpActivity.class, new Intent());
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * Wraps a one-entry map, so each case tests a single event key on its own.
     */
    private static PushData pushData(String key, String value) {
        return new PushData(Collections.singletonMap(key, value));
    }

    /** One of PushEvents' keys with an {"id": ...} object gives a title and body (the last key in PushEvents' order wins). */
    @Test
    public void pushDataNeedsAnEventWithAnId() {
        PushData win = pushData("betWin", "{\"id\": 42}");
        assertTrue(win.isValid());
        assertEquals("Ставка №42", win.getTitle());
        assertEquals("Вы победили в пари", win.getBody());

        // A HashMap gives no fixed key order, so this case checks that the betRotted body is
        // chosen whichever of the two keys the map yields first.
        Map<String, String> two = new HashMap<>();
        two.put("betRotted", "{\"id\": 7}");
        two.put("betAccepted", "{\"id\": 1}");
        assertEquals("Срок вашего пари истёк", new PushData(two).getBody());

        // Three invalid inputs: a key that is not an event, a value that is not a JSON object, and
        // an object with no id.
        assertFalse(pushData("other", "{\"id\": 42}").isValid());
        assertFalse(pushData("betWin", "42").isValid());
        assertFalse(pushData("betWin", "{\"no\": 42}").isValid());
    }

    /** The media store's answer for a picked image's content Uri. */
    public static class Media extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so Robolectric can route queries to it.
         */
        public boolean onCreate() { return true; }
        /**
         * Every argument is ignored, and each query returns one row with only the DATA column,
         * which holds the path the test expects as the third picked entry.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/picked.jpg"});
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Nothing here writes to the provider, so these methods do nothing and report nothing
         * changed.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** capturePhoto starts the image chooser; an OK result of its request hands the picked file's path to the listener. */
    /** With no decimals no point is shown. */
    @Test
    public void toDecimalWritesWholeAmounts() {
        // Zero decimals gives "3" with no point, and 2.50 with two decimals gives "2.5", so a
        // trailing zero is dropped too.
        assertEquals("3", Utils.toDecimal(3f, 0));
        assertEquals("2.5", Utils.toDecimal(2.50f, 2));
    }

    @Test
    public void photoCapturerHandsThePickedPathToTheListener() throws Exception {
        HelpActivity host = start(HelpActivity.class, new Intent());
        List<String> picked = new ArrayList<>();
        // The listener joins path and tag with a space, so each accepted result adds exactly one
        // entry to picked.
        PhotoCapturer capturer = new PhotoCapturer(host, (path, uri, tag) -> picked.add(path + " " + tag));

        // This must run before the content Uri result, or that Uri would have no provider to
        // resolve it.
        Robolectric.setupContentProvider(Media.class, "media");
        capturer.capturePhoto("avatar");
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoCapturer.SELECT_PICTURE_REQUEST_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Only the last initial intent is checked, and it must be the ACTION_PICK gallery intent.
        Parcelable[] initial = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(Intent.ACTION_PICK, ((Intent) initial[initial.length - 1]).getAction());

        // A real temporary file, so the file Uri points to something that exists; it is deleted
        // when the JVM exits.
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        // Five results go in and three are accepted: a file Uri, a null intent and a content Uri;
        // request code 12 and RESULT_CANCELED add nothing, so the size is 3.
        capturer.onActivityResult(PhotoCapturer.SELECT_PICTURE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        capturer.onActivityResult(PhotoCapturer.SELECT_PICTURE_REQUEST_CODE, Activity.RESULT_OK, null); // a camera's: its output file
        capturer.onActivityResult(PhotoCapturer.SELECT_PICTURE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        capturer.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        capturer.onActivityResult(PhotoCapturer.SELECT_PICTURE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(3, picked.size());
        assertEquals(file.getPath() + " avatar", picked.get(0));
        // The camera file's name is only known to be digits, so a pattern is used; Pattern.quote
        // keeps any regex characters in PATH_ROOT literal.
        assertTrue(picked.get(1), picked.get(1).matches(Pattern.quote(Gears.PATH_ROOT) + "\\d+\\.jpg avatar"));
        assertEquals("/sdcard/DCIM/picked.jpg avatar", picked.get(2));
    }
}
