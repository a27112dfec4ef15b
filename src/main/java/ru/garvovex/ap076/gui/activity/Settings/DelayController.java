/*
 * Keeps the auto-scroll delay choices as a process-wide singleton, pairing titles and times from
 * two resource arrays by index. It converts the delay time stored in UserData into a spinner
 * position and a title. Each getInstance call replaces the static context, but the delays array is
 * built only once, from the context in use on the first call.
 */
package ru.garvovex.ap076.gui.activity.Settings;

import android.content.Context;
import android.widget.ArrayAdapter;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.util.UserData;

public class DelayController {

    private static DelayController instance;
    private static Context context;
    private Delay[] delays;

    public static DelayController getInstance(Context context) {
        // The context is stored before the null check because the private constructor reads it.
        DelayController.context = context;
        if (instance == null) {
            instance = new DelayController();
        }
        return instance;
    }

    private DelayController() {
        String[] delayTitles = context.getResources().getStringArray(R.array.auto_scroll_delay);
        int[] delayValues = context.getResources().getIntArray(R.array.auto_scroll_delay_values);
        // Uses the shorter array, so unpaired entries are dropped. For example, 5 titles and 4
        // values give 4 delays.
        int delayLength = (delayValues.length > delayTitles.length)?(delayTitles.length):(delayValues.length);
        delays = new Delay[delayLength];
        for (int i = 0; i < delayLength; i++) {
            delays[i] = new Delay(delayTitles[i], delayValues[i]);
        }
    }

    public Delay get(int position) {
        return delays[position];
    }

    public ArrayAdapter<?> getArrayAdapter() {
        // Built from the titles array alone, so spinner positions match delays indexes only where
        // both arrays have entries.
        return ArrayAdapter.createFromResource(context, R.array.auto_scroll_delay, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Linear scan for an exact time match; returns the first matching index, or -1 when the time
     * is not among the values.
     */
    public int getPositionByTime(int time) {
        for (int i = 0; i < delays.length; i++) {
            if (delays[i].getTime() == time) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        return getPositionByTime(getSelectedTime());
    }

    public String getSelectedTitle() {
        return delays[getSelectedPosition()].getTitle();
    }

    public int getSelectedTime() {
        return UserData.getAutoScrollCardsDelay(context);
    }
}
