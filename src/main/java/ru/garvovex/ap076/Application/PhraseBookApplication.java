/*
 * Runs at process start, before any screen: it builds the Picasso instance that screens share
 * through the static field, and starts analytics only when the build's analytics flag and the
 * user's analytics setting are both true.
 */
package ru.garvovex.ap076.Application;

import android.app.Application;

import com.squareup.picasso.Picasso;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.analytics.AnalyticsManager;
import ru.garvovex.ap076.util.UserData;

public class PhraseBookApplication extends Application {

    public static Picasso picasso;

    @Override
    public void onCreate() {
        super.onCreate();

        picasso = new Picasso.Builder(this).build();

        if (getResources().getBoolean(R.bool.analytics) && UserData.isAnalytics(this)) {
            AnalyticsManager.init(this);
        }
    }
}
