/*
 * A parental gate shown as a dialog: getInstance makes a new object on every call, setEvents
 * attaches the callback and returns the same object for chaining, and show draws one check from
 * AccessCheckList and builds the dialog around it. Each way out of the dialog reports to events
 * once: an item tap, the cancel button, or a back press or outside tap.
 */
package ru.garvovex.ap076.OtherClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.garvovex.ap076.OtherClasses.AccesCheckind.AccessCheck;
import ru.garvovex.ap076.OtherClasses.AccesCheckind.AccessCheckList;

/**
 * Parental check before the paid screens: a random expression from raw/child_test and its
 * variants in random order. Only the right variant calls success; a wrong one or cancel calls
 * cancel.
 */
public class ChildTest {

    private Context context;
    private Events events;
    /**
     * Assigned in show before dialog.show(), so the click callbacks, which run only once the
     * dialog is on screen, pass the built dialog and not null.
     */
    private AlertDialog dialog;

    public static ChildTest getInstance(Context context) {
        return new ChildTest(context);
    }

    private ChildTest(Context context) {
        this.context = context;
    }

    public ChildTest setEvents(Events events) {
        this.events = events;
        return this;
    }

    public void show() {
        final AccessCheck check = AccessCheckList.getInstance(context).getRand();
        final String[] variants = check.getRandomVariants();

        dialog = new AlertDialog.Builder(context)
                .setTitle(check.getExpression())
                .setItems(variants, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Without events the tap only dismisses the dialog, which AlertDialog does
                        // on its own for item taps.
                        if (events == null) return;
                        // The comparison is by text, so any variant whose text equals the right
                        // answer counts as right.
                        if (variants[which].equals(check.getRightAnswer())) {
                            events.success(dialog);
                        } else {
                            events.cancel(dialog);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The cancel button dismisses rather than cancels, so the OnCancelListener
                        // below does not also fire, and cancel is reported once.
                        if (events != null) events.cancel(dialog);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (events != null) events.cancel(dialog);
                    }
                })
                .create();
        dialog.show();
    }

    public interface Events {
        void success(AlertDialog dialog);

        void cancel(AlertDialog dialog);
    }
}
