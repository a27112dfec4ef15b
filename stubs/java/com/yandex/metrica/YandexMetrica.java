// Stand-in for AppMetrica: the service can't be had here, so it keeps the config it was
// activated with, whether activity tracking is on, and the revenues reported.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class YandexMetrica {

    private static YandexMetricaConfig config;
    private static boolean activityAutoTracking;
    private static final List<Revenue> revenues = new ArrayList<>();

    public static synchronized void activate(Context context, YandexMetricaConfig newConfig) {
        config = newConfig;
    }

    public static synchronized void enableActivityAutoTracking(Application application) {
        activityAutoTracking = true;
    }

    public static synchronized void reportRevenue(Revenue revenue) {
        revenues.add(revenue);
    }

    public static synchronized YandexMetricaConfig getConfig() {
        return config;
    }

    public static synchronized boolean isActivityAutoTracking() {
        return activityAutoTracking;
    }

    public static synchronized List<Revenue> getReportedRevenues() {
        return new ArrayList<>(revenues);
    }
}
