// Stand-in for the Crashlytics kit: an empty Fabric kit.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
