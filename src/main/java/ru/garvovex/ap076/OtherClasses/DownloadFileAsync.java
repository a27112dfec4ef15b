/*
 * The copy loop runs on the background thread and reports each change of percent through
 * publishProgress. AsyncTask delivers those updates and the final result on the main thread, where
 * they are passed to the listener if one is set; callbacks that arrive while no listener is set
 * are dropped. Cancelling is checked once per read buffer.
 */
package ru.garvovex.ap076.OtherClasses;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute(url, path) downloads url into the file path. Progress comes as whole percents ("0" to
 * "100") while the size is known. The listener gets onPostExecute(true) for a complete file and
 * onPostExecute(false) for a failed or cancelled one, whose partial file is removed.
 */
public class DownloadFileAsync extends AsyncTask<String, String, Boolean> {

    public enum LoadStatus {
        none, start, inProgress, finish, canceled
    }

    private EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the URL and params[1] the target path; the File is made before the try so
        // the catch block can delete it.
        File file = new File(params[1]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.connect();
            // Any status outside 200 to 299 stops here, before the target file is opened, so
            // nothing is written to disk.
            if (connection.getResponseCode() / 100 != 2) {
                Log.e("SNAKE", "Ошибка загрузки " + params[0] + ": " + connection.getResponseCode());
                return false;
            }
            // This is -1 when the server sends no length, and then no progress is published at
            // all.
            int length = connection.getContentLength();
            if (file.getParentFile() != null) file.getParentFile().mkdirs();

            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            // Starts below 0 so the first chunk always publishes; after that a value is sent only
            // when the whole percent changes, not on every read.
            int lastPercent = -1;
            int count;
            try {
                while ((count = input.read(buffer)) != -1) {
                    // Checked before the write, so a buffer read after cancel is dropped.
                    if (isCancelled()) break;
                    output.write(buffer, 0, count);
                    total += count;
                    if (length > 0) {
                        // total is a long, so total * 100 cannot overflow; for example 8192 of
                        // 20000 bytes gives 40.
                        int percent = (int) (total * 100 / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(String.valueOf(percent));
                        }
                    }
                }
            } finally {
                // Closing in finally releases both streams on an IOException too, before the outer
                // catch deletes the file.
                output.close();
                input.close();
            }
            // The partial file is removed, so a cancelled download leaves no file that looks
            // complete.
            if (isCancelled()) {
                file.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("SNAKE", "Ошибка загрузки " + params[0], e);
            file.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (eventListener != null) eventListener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (eventListener != null) eventListener.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Boolean result) {
        // Once the task is cancelled, AsyncTask calls this instead of onPostExecute, so the
        // listener hears false for both cancelled and failed downloads.
        if (eventListener != null) eventListener.onPostExecute(false);
    }

    public interface EventListener {
        void onProgressUpdate(String percent);

        void onPostExecute(boolean loaded);
    }
}
