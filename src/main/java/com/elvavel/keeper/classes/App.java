/*
 * Registers the notification channel "serviceChannel" when the app starts. IsPackageAdded posts
 * its scan notifications there on Android 8.0 and later, and older versions have no channels, so
 * nothing is created.
 */
package com.elvavel.keeper.classes;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the string IsPackageAdded passes to Notification.Builder on API
            // 26 and later, or its notifications are not shown.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "serviceChannel",
                    "Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
