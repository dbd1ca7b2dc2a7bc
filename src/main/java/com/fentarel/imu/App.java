/*
 * At application start, logs an init message and activates the analytics SDK with the API key held
 * in string resources.
 */
package com.fentarel.imu;

import android.app.Application;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("APPINIT", "init");
        // Инициализация AppMetrica SDK
        YandexMetrica.activate(getApplicationContext(), getString(R.string.apikey));
    }
}
