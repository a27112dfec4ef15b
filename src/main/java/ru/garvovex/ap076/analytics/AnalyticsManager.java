/*
 * Starts the analytics and crash-reporting libraries for the application: Yandex Metrica is
 * activated with a config built from the API key and set to track activities automatically, then
 * Fabric is started with the Answers and Crashlytics kits.
 */
package ru.garvovex.ap076.analytics;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.fabric.sdk.android.Fabric;

public class AnalyticsManager {
    private static final String APPMETRICA_API_KEY = "YOUR_APPMETRICA_API_KEY";


    public static void init(final Application application) {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(APPMETRICA_API_KEY).build();
        YandexMetrica.activate(application.getApplicationContext(), config);
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(application);


        Fabric.with(application, new Answers(), new Crashlytics());


    }
}
