/*
 * Runs as a foreground service whose onCreate registers an IsPackageAdded receiver for app-added
 * and app-removed broadcasts and whose onDestroy unregisters it, so app changes are received
 * exactly while the service lives. onStartCommand posts the ongoing notification that opens
 * MainActivity; binding is not offered.
 */
package com.elvavel.keeper.classes;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.elvavel.keeper.MainActivity;
import com.elvavel.keeper.R;

/**
 * Foreground service that watches app installs and removals through IsPackageAdded while it runs.
 */
public class NotificationService extends Service {

    /**
     * One receiver instance per service, so onDestroy unregisters the very object onCreate
     * registered.
     */
    private final IsPackageAdded packageReceiver = new IsPackageAdded();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        // From API 26 a notification needs a channel id; older versions use the builder without
        // one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "serviceChannel") : new Notification.Builder(this);
        Notification notification = builder
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        // The id must be non-zero; the service stays in the foreground, showing this notification,
        // until it stops.
        startForeground(1, notification);
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
