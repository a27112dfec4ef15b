/*
 * Runs a photo pick for a BaseActivity in two steps. capturePhoto makes a fresh target file,
 * stores its Uri and launches the image chooser with SELECT_PICTURE_REQUEST_CODE. The host
 * activity must then pass its onActivityResult to this same instance, which picks either the
 * returned gallery Uri or the stored camera file, asks the media scanner to index it, and reports
 * a file path, the Uri and the stored tag to the Listener.
 */
package ru.garvovex.ap076.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import ru.garvovex.ap076.gui.BaseActivity;

public class PhotoCapturer {
    public static final int SELECT_PICTURE_REQUEST_CODE = 501;
    /**
     * Set only by the tagged overload; the untagged one leaves it as it was, so an earlier tag
     * carries over to the next capture.
     */
    private String TAG = "";
    private BaseActivity activity;
    private Uri outputFileUri;
    private String fname;
    private Listener listener;

    public PhotoCapturer(BaseActivity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void capturePhoto() {
        Log.e("AA", "Start capturing");
        fname = Gears.getDefaultImgName();
        outputFileUri = Uri.fromFile(new File(fname));
        Intent chooserIntent = Gears.createImageChooserIntent(activity.getPackageManager(), outputFileUri);
        activity.startActivityForResult(chooserIntent, SELECT_PICTURE_REQUEST_CODE);

    }

    public void capturePhoto(String TAG) {
        Log.e("AA", "Start capturing");
        this.TAG = TAG;
        fname = Gears.getDefaultImgName();

        outputFileUri = Uri.fromFile(new File(fname));
        Intent chooserIntent = Gears.createImageChooserIntent(activity.getPackageManager(), outputFileUri);
        activity.startActivityForResult(chooserIntent, SELECT_PICTURE_REQUEST_CODE);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("AA", "ON ACTIVITY RESULT");
        if (requestCode != SELECT_PICTURE_REQUEST_CODE) {
            Log.e("AA", "another code");
            return;
        }
        // A cancelled or failed pick returns quietly, without calling the listener.
        if (resultCode != Activity.RESULT_OK) {
            Log.e("AA", "not ok");
            return;
        }
        Uri selectedImageUri = null;

        // Если запрошена галерея, то полученный итнет содержит путь к картинке
        if (data != null && data.getData() != null) {
            selectedImageUri = data.getData();
        } else {
            // Если фотоаппарат, то создаем Урю из ранее заданного File
            selectedImageUri = outputFileUri;
        }
        // This can be null only if the result has no data and no capture was started on this
        // instance, so outputFileUri was never set.
        if (selectedImageUri != null) {
            Gears.addFileToGallery(activity.getApplicationContext(), selectedImageUri.getPath());
            // A file Uri's path is a real file; a content Uri's path usually is not, so PathUtils
            // resolves it instead. The scan above is requested with the raw Uri path in both
            // cases.
            if ((new File(selectedImageUri.getPath())).exists()) {
                Log.e("AA", "path 1");
                listener.onPhotoSelected(selectedImageUri.getPath(), selectedImageUri, TAG);
            } else {
                Log.e("AA", "path 2");
                listener.onPhotoSelected(PathUtils.getPath(activity, selectedImageUri), selectedImageUri, TAG);
            }
        } else Log.e("AA", "Null selected imge");
    }

    public interface Listener {
        void onPhotoSelected(String fname, Uri uri, String TAG);
    }
}
