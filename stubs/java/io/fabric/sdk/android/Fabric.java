// Stand-in for the Fabric SDK: crash reporting can't be had here, so with() only keeps the kits.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    public static synchronized void with(Context context, Kit... newKits) {
        kits.addAll(Arrays.asList(newKits));
    }

    public static synchronized List<Kit> getKits() {
        return new ArrayList<>(kits);
    }
}
