/*
 * Startup screen that shows a loader while the shared ServerData instance loads root data and then
 * the remaining data, settling the content language between the two loads. onCreate registers the
 * listener first, then checks connectivity: offline with no saved archive, root or config, it goes
 * to the connection error screen, and otherwise it calls loadRoot. The root callback either stores
 * a content language and calls loadOther, or sends the user to ChooseLangActivity. The second
 * callback stores the interface language and opens MainActivity, and any load error leads to
 * InternetFailedActivity.
 */
package ru.garvovex.ap076.gui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garvovex.ap076.NetworkRetrofit.RequestAPI;
import ru.garvovex.ap076.NetworkRetrofit.Responses.PushRegistration;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.util.CustomLoader;
import ru.garvovex.ap076.util.UserData;

/**
 * Экран «Сплэш-скрин приложения».
 */

public class SplashActivity extends BaseActivity {

    private CustomLoader customLoader;

    private String pushToken;

    /**
     * Same singleton that MainActivity reads its feeds and config from.
     */
    private ServerData serverData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // FirebaseApp is initialized before the instance ID is asked for a token, because the
        // token needs the default app.
        FirebaseApp.initializeApp(this);
        pushToken = FirebaseInstanceId.getInstance().getToken();
        AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        customLoader = findViewById(R.id.loader);
        customLoader.show();

        serverData = ServerData.getInstance(this);
        serverData.setOnLoadListener(new ServerData.OnLoadListener() {
            // One option: it is stored and loading continues. Several options: a saved language is
            // kept; otherwise, with force 0, the device language is used if the server offers it,
            // and if not the picker opens. With a non-zero force, the first-launch flag and the
            // force value pick the branch, and both branches reach the picker when more than one
            // option exists. For example, three options, nothing saved, force 0 and an offered
            // device language lead to that language being stored and loadOther being called.
            @Override
            public void onLoadRoot() {
                /** Загрузить дополнительные данные */
                if (serverData.getRoot().getOptions().length == 1) {
                    // Есть только один язык
                    UserData.edit(SplashActivity.this).setContentLanguage(serverData.getRoot().getOptions()[0].getId());
                    // loadOther is started only once a content language is stored or already
                    // saved.
                    serverData.loadOther();
                } else {
                    // В корне несколько языков
                    // Проверка, если есть сохраненные данные.
                    if (UserData.getContentLanguage(SplashActivity.this) != null) {
                        // Сохраненный язык существует
                        serverData.loadOther();
                    } else {
                        // Сохраненного языка нет
                        if (serverData.getRoot().getForce() == 0) {
                            // Переход и выбор языка
                            if (serverData.hasLanguage(getDeviceLang())) {
                                // Выставляем язык контента и продолжаем как обычно
                                UserData.edit(SplashActivity.this).setContentLanguage(getDeviceLang());
                                serverData.loadOther();
                            } else {
                                // On this path loadOther is not called; the picker takes over and
                                // the splash closes.
                                startActivity(ChooseLangActivity.class);
                                finish();
                            }
                        } else {
                            // force != 0
                            // Первый запуск?
                            if (UserData.isFirstTimeApp(SplashActivity.this) && (
                                        ServerData.getInstance().getRoot().getForce() == 1
                                        || serverData.getRoot().getForce() == 0 && serverData.getRoot().getLocalize() == 0
                                    )
                                ) {
                                // Первый запуск.
                                if (ServerData.getInstance().getRoot().getOptions().length > 1) {
                                    // В приложении более одного языка. Приглашаем на странцу выбора.
                                    startActivity(ChooseLangActivity.class);
                                    finish();
                                } else {
                                    // Всего один язык. Выбираем его и продолжаем загрузку.
                                    UserData.edit(SplashActivity.this).setContentLanguage(ServerData.getInstance().getRoot().getOptions()[0].getId());
                                    serverData.loadOther();
                                }
                            } else {

                                startActivity(ChooseLangActivity.class);
                                finish();
                            }
                        }


                    }
                }
            }

            // With localize 0 the interface language follows the device, otherwise the chosen
            // content language. Then MainActivity replaces the splash and reads the data loaded
            // here.
            @Override
            public void onLoadOther() {
                /** Данные загружены. */

                if (serverData.getRoot().getLocalize() == 0) {
                    // Язык не имеет значения, берем язык устройства
                    UserData.edit(SplashActivity.this).setLanguage(getDeviceLang());
                } else {
                    // Язык имеет значения, берем язык приложения
                    UserData.edit(SplashActivity.this).setLanguage(UserData.getContentLanguage(SplashActivity.this));
                }
                startActivity(MainActivity.class);
                finish();
            }


            @Override
            public void onError() {
                /** Данные не загружены. */
                Log.e("AA", "onError");
                // Any load error goes to the connection error screen, once: each failed part reports.
                if (isFinishing()) return;
                startActivity(InternetFailedActivity.class);
                finish();
            }
        });

        // Offline start goes ahead when any one of the archive flag, saved root or saved config
        // exists.
        if (!hasConnection(this)) {
            // Нет доступа в интернет. Проверяем сохраненные данные.
            if (UserData.isArchiveDownloaded(this) || UserData.getRoot(this) != null || UserData.getConfig(this) != null) {
                // Сохраненные данные существуют. Продолжаем приложение.
            }else{
                // Сохраненных данных нет. Нет доступа в интернет.
                startActivity(InternetFailedActivity.class);
                finish();
                // The return keeps loadRoot from starting after the error screen has been opened.
                return;
            }
        }
        // Called last, after the listener is set, so the root callback is handled above.
        serverData.loadRoot();
    }

    /**
     * Back press does nothing, so it cannot close the splash while loading.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Follows the same steps as sendRegistrationToServer in MainActivity: it stores the token,
     * URL-encodes the time zone, and posts both with Retrofit when connected. The callbacks only
     * log.
     */
    private void sendRegistrationToServer(final String token) {
        UserData.edit(getApplicationContext()).setPushToken(token);
        String tz = TimeZone.getDefault().getID();
        Log.i("SNAKE", "tz = " + tz);
        String lang = UserData.getLanguage(getApplicationContext());
        try {
            tz = URLEncoder.encode(tz, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (hasConnection()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.push_server))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            RequestAPI api = retrofit.create(RequestAPI.class);
            PushRegistration.Request request = new PushRegistration.Request(token, "ru.garvovex.ap076", tz, lang);
            api.pushRegistration(request.getParams()).enqueue(new retrofit2.Callback<PushRegistration.Response>() {
                @Override
                public void onResponse(Call<PushRegistration.Response> call, Response<PushRegistration.Response> response) {
                    Log.i("SNAKE", "Токен пушей успешно отправлен");
                }

                @Override
                public void onFailure(Call<PushRegistration.Response> call, Throwable t) {
                    Log.e("SNAKE", "Ошибка отправки токена пушей", t);
                }
            });
        }
    }





}
