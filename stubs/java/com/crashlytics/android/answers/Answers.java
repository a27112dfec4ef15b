// Stand-in for the Answers analytics kit: an empty Fabric kit.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
