// Stand-in for the Kochava tracker: the service can't be had here, so it remembers its
// configuration and keeps the events sent in a list.
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static Configuration configuration;

    private static final List<Event> sentEvents = new ArrayList<>();

    public static synchronized void configure(Configuration config) {
        configuration = config;
    }

    public static synchronized boolean isConfigured() {
        return configuration != null;
    }

    /** No consent is asked for here. */
    public static boolean isConsentGrantedOrNotRequired() {
        return true;
    }

    public static synchronized void sendEvent(Event event) {
        sentEvents.add(event);
    }

    public static synchronized Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized List<Event> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }

    public static class Configuration {

        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public String getAppGuid() {
            return appGuid;
        }

        public int getLogLevel() {
            return logLevel;
        }
    }

    public static class Event {

        private final int eventType;
        private final Map<String, String> custom = new LinkedHashMap<>();

        public Event(int eventType) {
            this.eventType = eventType;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public int getEventType() {
            return eventType;
        }

        public Map<String, String> getCustom() {
            return custom;
        }
    }
}
