/*
 * Holds the push registration exchange: Request turns its four constructor values into the query
 * map for the registration call, and Response is the empty body type.
 */
package ru.garvovex.ap076.NetworkRetrofit.Responses;

import java.util.HashMap;
import java.util.Map;

public class PushRegistration {

    public static class Request {

        private String token;
        private String packageName;
        private String timezone;
        private String language;

        public Request(String token, String packageName, String timezone, String language) {
            this.token = token;
            this.packageName = packageName;
            this.timezone = timezone;
            this.language = language;
        }

        public Map<String, String> getParams() {
            // Builds a new map on every call, keyed token, package, timezone and language; a null
            // value is kept as a null entry.
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("package", packageName);
            params.put("timezone", timezone);
            params.put("language", language);
            return params;
        }
    }

    // The callers only log the outcome and read nothing from the body.
    public static class Response {
    }
}
