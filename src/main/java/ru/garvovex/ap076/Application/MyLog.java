/*
 * Each construction writes String.valueOf(object) to the info log under tag SNAKE.
 */
package ru.garvovex.ap076.Application;

import android.util.Log;

public class MyLog {

    public MyLog(Object object) {
        Log.i("SNAKE", String.valueOf(object));
    }
}
