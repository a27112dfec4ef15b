// Stand-in for the Rx2 networking library: get(url).build().getObjectObservable(type) does a
// real HTTP GET through OkHttp and parses the body with Gson. The Observable emits the object
// and completes, or errors on a failed request, a non-2xx status or a body that does not parse.
package com.rx2androidnetworking;

import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Rx2AndroidNetworking {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static GetRequestBuilder get(String url) {
        return new GetRequestBuilder(url);
    }

    public static class GetRequestBuilder {

        private final String url;

        private GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequest build() {
            return new GetRequest(url);
        }
    }

    public static class GetRequest {

        private final String url;

        private GetRequest(String url) {
            this.url = url;
        }

        /** The request runs on subscription, once per subscriber. */
        public <T> Observable<T> getObjectObservable(Class<T> type) {
            return Observable.fromCallable(() -> {
                Request request = new Request.Builder().url(url).build();
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    return gson.fromJson(response.body().string(), type);
                }
            });
        }
    }
}
