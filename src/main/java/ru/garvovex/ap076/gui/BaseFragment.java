/*
 * Abstract support library Fragment that adds no members of its own.
 */
package ru.garvovex.ap076.gui;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public BaseFragment() {
        super();
    }

}
