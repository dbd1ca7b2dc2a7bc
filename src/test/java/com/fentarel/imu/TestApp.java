package com.fentarel.imu;

import static org.robolectric.Shadows.shadowOf;

// Часть хоста: устройство без Google Play services, где сервис рекламного id не привязывается.
// Robolectric берёт Test + класс приложения из манифеста сам.
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Declared before super.onCreate so it already applies to binds made during app startup.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
