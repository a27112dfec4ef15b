/*
 * Single-method callback interface; callbackCall takes no arguments and returns nothing.
 */
package ru.garvovex.ap076.gui;

public interface LoadCallback {
    void callbackCall();
}
