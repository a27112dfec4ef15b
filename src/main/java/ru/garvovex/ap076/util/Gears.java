/*
 * Static helpers for picking, shrinking and indexing photos, plus an email check, an image tint
 * and dp/pixel conversion. A photo flow can combine them: getDefaultImgName gives a fresh file
 * path, createImageChooserIntent turns a Uri of that path into a chooser where camera apps write
 * to it, addFileToGallery asks the media scanner to index the result, and picassoScale shrinks PNG
 * or JPEG files into an in-memory multipart body before upload. The methods keep no state beyond
 * the PATH_ROOT constant.
 */
package ru.garvovex.ap076.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;

public class Gears {
    /**
     * Computed once when the class loads, and it ends with a separator so a file name can be
     * appended directly.
     */
    public static final String PATH_ROOT = Environment.getExternalStorageDirectory() + File.separator + "TerraFrigo" + File.separator;

    /**
     * Picks the output format from the lowercased extension, so ".JPG" counts as JPEG; any other
     * extension is sent unchanged as a FileBody. Picasso's get() loads synchronously and refuses
     * to run on the main thread. compression is the Bitmap.compress quality (0–100), which PNG
     * ignores.
     */
    public static AbstractContentBody picassoScale(Context c, String path, int maxsize, int compression) throws IOException {
        File f = new File(path);
        Log.e("AA", "File " + f + " exists = " + f.exists());
        Bitmap.CompressFormat type;
        String lowerName = f.getName().toLowerCase();
        if (lowerName.endsWith(".png")) {
            type = Bitmap.CompressFormat.PNG;
        } else if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")) {
            type = Bitmap.CompressFormat.JPEG;
        } else {
            return new FileBody(f);
        }
        // Both sides are bounded by maxsize, keeping the aspect ratio, and smaller images are not
        // enlarged. For example, a 4000x3000 photo with maxsize 1000 becomes 1000x750, while a
        // 800x600 one stays 800x600.
        Bitmap bmp = Picasso.with(c).load(f).resize(maxsize, maxsize).onlyScaleDown().centerInside().get();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(type, compression, bos);
        // The encoded bytes are already in bos, so the bitmap's memory can be released; the bitmap
        // must not be used after this.
        bmp.recycle();
        return new ByteArrayBody(bos.toByteArray(), f.getName());

    }

    /**
     * Camera entries are added only when outputFileUri is non-null, because each capture intent is
     * told via EXTRA_OUTPUT to write there. ACTION_GET_CONTENT is the chooser's main target; the
     * camera intents and ACTION_PICK are extra initial entries, so two camera apps give the picker
     * plus three extra choices.
     */
    public static Intent createImageChooserIntent(PackageManager pm, Uri outputFileUri) {
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        if (outputFileUri != null) {
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final List<ResolveInfo> listCam = pm.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                // Pinning each copy to one activity makes every camera app appear as its own entry
                // in the chooser.
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                cameraIntents.add(intent);
            }
        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);


        Intent pickIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        cameraIntents.add(pickIntent);


        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Choose photo");
        // EXTRA_INITIAL_INTENTS expects a Parcelable array, hence the typed toArray.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        return chooserIntent;
    }

    /**
     * The folder is created first so a camera app can write the file; the mkdirs result is
     * ignored. Names come from the current milliseconds, so two calls in the same millisecond
     * return the same path.
     */
    public static String getDefaultImgName() {
        File f = new File(PATH_ROOT);
        f.mkdirs();
        return PATH_ROOT + System.currentTimeMillis() + ".jpg";
    }

    public static void addFileToGallery(Context c, String path) {
        // With null MIME types and a null callback, the scanner infers the type and no completion
        // is reported.
        MediaScannerConnection.scanFile(c, new String[]{path}, null, null);
    }

    public static boolean isValidEmail(String target) {
        // Null and blank strings are rejected before the matcher runs; matches() needs the whole
        // string to fit the pattern, so surrounding spaces make it fail even though trim is used
        // only for the emptiness check.
        return target != null && !target.trim().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void colorizeImage(ImageView iv, int color) {
        // SRC_ATOP paints the color only over the drawable's non-transparent pixels, so the icon
        // keeps its shape.
        iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * DENSITY_DEFAULT is 160 dpi, so on a 480 dpi screen 300 px becomes 300 / 3 = 100 dp;
     * convertDpToPixel below multiplies by the same factor.
     */
    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

}
