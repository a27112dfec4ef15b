package ru.garvovex.ap076.NetworkRetrofit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import ru.garvovex.ap076.NetworkRetrofit.Responses.PushRegistration;

public interface RequestAPI {

    // The callers URL-encode the values themselves, so Retrofit must not encode them again.
    @GET("registration")
    Call<PushRegistration.Response> pushRegistration(@QueryMap(encoded = true) Map<String, String> params);
}
