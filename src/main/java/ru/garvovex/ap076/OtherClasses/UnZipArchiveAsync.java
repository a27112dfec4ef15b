/*
 * Runs on the background thread. ServerData gives both the archive path and the target folder,
 * each entry is written under that folder by its name, and the running percent goes out through
 * publishProgress after each entry. The listener's onPostExecute fires when the task ends whether
 * unpacking worked or not, since errors are only logged, so it carries no result.
 */
package ru.garvovex.ap076.OtherClasses;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.garvovex.ap076.ServerBD.ServerData;

/**
 * execute() unpacks the downloaded offline archive into the current language's content folder,
 * so it holds <chapter id>/cards.json, <chapter id>/images and <chapter id>/sound. Progress is
 * the whole percent of entries unpacked.
 */
public class UnZipArchiveAsync extends AsyncTask<Void, String, Void> {

    private EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String archivePath = ServerData.getInstance().getArchiveLocalPath();
        File folder = new File(ServerData.getInstance().getLanguageContentFolderPath());
        try {
            // Opening fails if the archive is missing or not a zip; the catch below logs that, and
            // no entries are written.
            ZipFile zipFile = new ZipFile(archivePath);
            try {
                int size = zipFile.size();
                int done = 0;
                byte[] buffer = new byte[8192];
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Entry names are taken as paths under folder, so 101/cards.json becomes
                    // <folder>/101/cards.json.
                    File file = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // Creates the parent folders even when the archive has no separate
                        // directory entries for them.
                        file.getParentFile().mkdirs();
                        InputStream input = zipFile.getInputStream(entry);
                        OutputStream output = new FileOutputStream(file);
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        output.close();
                        input.close();
                    }
                    // Directory entries count too. With 8 entries the third reports 3 * 100 / 8 =
                    // 37 and the last reports 100. An empty archive never enters the loop, so size
                    // 0 is never divided by.
                    done++;
                    publishProgress(String.valueOf(done * 100 / size));
                }
            } finally {
                // Closing in finally releases the archive after an error as well.
                zipFile.close();
            }
        } catch (Exception e) {
            Log.e("SNAKE", "Ошибка распаковки архива " + archivePath, e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (eventListener != null) eventListener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (eventListener != null) eventListener.onPostExecute();
    }

    public interface EventListener {
        void onProgressUpdate(String percent);

        void onPostExecute();
    }
}
