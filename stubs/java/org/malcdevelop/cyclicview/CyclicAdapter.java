// Stand-in for the cyclic view library's adapter: only the three abstract members the app's
// slider adapter overrides (the app never hands an adapter to a view).
package org.malcdevelop.cyclicview;

import android.view.View;

public abstract class CyclicAdapter {

    public abstract int getItemsCount();

    public abstract View createView(int position);

    public abstract void removeView(int position, View view);
}
