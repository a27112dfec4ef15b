package ru.garvovex.ap076.OtherClasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Headset plug receiver. BaseActivity only constructs it; it logs the headset state.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            Log.i("SNAKE", "headset state: " + intent.getIntExtra("state", -1));
        }
    }
}
