/*
 * One process-wide instance plays the effects. play reads the user's sound-effect setting on each
 * call, maps the type to a raw resource, and starts a new MediaPlayer that releases itself when
 * the clip ends. Calls that overlap play together, each with its own player.
 */
package ru.garvovex.ap076.OtherClasses;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.util.UserData;

/**
 * Plays the short sound effects from res/raw when the user has sound effects on.
 */
public class SoundManager {

    public enum SoundType {
        test_success, test_error, complete_chapter, flip_card
    }

    private static SoundManager instance;
    private Context context;

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the screen that
            // first asked for it.
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    private SoundManager(Context context) {
        this.context = context;
    }

    public void play(SoundType type) {
        // The setting is read on every call, so switching effects off applies at once.
        if (!UserData.isSoundEffects(context)) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, getResId(type));
        // MediaPlayer.create gives null when the resource can't be prepared; nothing plays then.
        if (player == null) {
            Log.e("SNAKE", "Не удалось воспроизвести звук " + type);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    private int getResId(SoundType type) {
        switch (type) {
            case test_success:
                return R.raw.test_success;
            case test_error:
                return R.raw.test_error;
            case complete_chapter:
                return R.raw.complete_chapter;
            // flip_card, and any type not listed above, maps to the flip sound.
            default:
                return R.raw.flip_card;
        }
    }
}
