/*
 * Handles Firebase instance-ID token refreshes. The new token is saved through UserData and then,
 * when a network connection is available, registered with the push server together with the
 * package name, the URL-encoded device time zone and the saved language. The server's answer is
 * only logged. Without a connection the token is just stored locally, and this class does not
 * retry.
 */
package ru.garvovex.ap076.pushes;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garvovex.ap076.NetworkRetrofit.RequestAPI;
import ru.garvovex.ap076.NetworkRetrofit.Responses.PushRegistration;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.util.UserData;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated, including when it is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token locally and sends it to the push server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Saved before the connection check, so the token is kept locally even when it cannot be
        // sent.
        UserData.edit(this).setPushToken(token);


        Log.i("SNAKE", "push token: " + token);


        // получаем текущую таймзону устройства
        String timezone = TimeZone.getDefault().getID();
        Log.i(TAG, "tz = " + timezone);

        // получаем текущий язык
        String lang = UserData.getLanguage(this);


        // кодируем таймзону для передачи в запросе
        try {
            // Percent-encodes the zone ID, e.g. Europe/Moscow becomes Europe%2FMoscow; if encoding
            // threw, the raw ID would be sent.
            timezone = URLEncoder.encode(timezone, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // отправляем токен на сервер уведомлений
        if (BaseActivity.hasConnection(this)) {
            // The base URL comes from the push_server string resource, and a new Retrofit client
            // is built for every registration.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.push_server))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RequestAPI api = retrofit.create(RequestAPI.class);
            // The package name is a fixed literal here rather than being read from the context.
            api.pushRegistration(new PushRegistration.Request(
                    token,
                    "ru.garvovex.ap076",
                    timezone,
                    lang
            ).getParams()).enqueue(new Callback<PushRegistration.Response>() {
                @Override
                public void onResponse(Call<PushRegistration.Response> call, Response<PushRegistration.Response> response) {
                    // Retrofit calls this for any HTTP response, error codes included, so this log
                    // alone does not show that the server accepted the token.
                    Log.i(TAG, "Токен пушей успешно отправлен");
                }

                @Override
                public void onFailure(Call<PushRegistration.Response> call, Throwable t) {
                    Log.e(TAG, "Ошибка отправки токена пушей");
                }
            });
        }
    }
}
