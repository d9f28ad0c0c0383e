/*
 * Reacts to package broadcasts. A removal deletes that package's row from AppDatabase, and an
 * install starts a background scan. The scan stores the app's name, package, icon and requested
 * permissions with a SHA3 hash of package plus permissions, then shows a progress notification. It
 * then sends the stored summary to MalwareApi.checkMalware. The asynchronous reply updates the
 * same notification, id 100, through the builder and notificationManager fields that the scan set
 * before enqueueing the call.
 */
package com.elvavel.keeper.classes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.elvavel.keeper.AppDatabase;
import com.elvavel.keeper.MainActivity;
import com.elvavel.keeper.R;
import com.elvavel.keeper.api.MalwareApi;
import com.elvavel.keeper.model.AppInfo;
import com.elvavel.keeper.model.MalwareClassification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IsPackageAdded extends BroadcastReceiver {

    /**
     * Set by scanPackage and read later by the response callback, so they always hold the objects
     * of the most recent scan.
     */
    Notification.Builder builder;
    NotificationManager notificationManager;

    public void scanPackage(Context context, String pack) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled. A package that is
            // already gone throws NameNotFoundException, which the outer catch logs.
            PackageInfo pi = context.getPackageManager().getPackageInfo(pack, PackageManager.GET_PERMISSIONS);
            final AppInfo newApp = new AppInfo();
            newApp.appName = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
            newApp.packageName = pi.packageName;
            newApp.iconRes = pi.applicationInfo.icon;

            StringBuilder permissionsBuilder = new StringBuilder();

            //Add every requested permission to the permission list
            if (pi.requestedPermissions != null) {
                for (String permission : pi.requestedPermissions) {
                        // Every requested permission is added, whatever its protection level.
                        newApp.dangerousPermissions.add(permission);

                        // Each permission gets a "||" prefix, so CAMERA then INTERNET gives
                        // "||android.permission.CAMERA||android.permission.INTERNET". An app that
                        // requests none yields an empty string.
                        permissionsBuilder.append("||" + permission);
                }
            }

            newApp.resultMessage = permissionsBuilder.toString();

            // The hash covers the package name plus this string, so the same package with a
            // changed permission set hashes differently. The dangerousPermissions list is not
            // among the arguments passed here.
            AppDatabase.insertApp(new AppInfo(newApp.appName, newApp.packageName, HashUtil.sha3Hex(newApp.packageName + newApp.resultMessage),
                      newApp.iconRes, newApp.resultMessage));

            //Build the scanning notification
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(context, MainActivity.class);
            // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every scan
            // notification. Tapping it opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel constructor is used only on API 26 and later, where it must name the
            // channel that App registers.
            builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, "serviceChannel") : new Notification.Builder(context))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(String.format(context.getString(R.string.new_application_installed), newApp.getAppName()))
                    .setContentText(context.getString(R.string.scanning) + ":  " + pack)
                    .setOngoing(false)
                    .setTicker(String.format(context.getString(R.string.new_application_installed), newApp.getAppName()))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            // Shows an indeterminate progress bar while the verdict is pending.
            builder.setProgress(0, 0, true);
            Notification notification = builder.getNotification();
            // The fixed id 100 means each new scan replaces the previous scan's notification, and
            // the verdict later overwrites this one.
            notificationManager.notify(100, notification);

            // Reads back the summary that insertApp just stored, so the insert must come before
            // this lookup.
            String appHash = AppDatabase.getAppByPackage(newApp.packageName).getSummary();

            MalwareApi malwareApi = ApiClient.getRetrofit().create(MalwareApi.class);
            try {
                // Blocks the scan thread for three seconds before the request. An interrupt is
                // only logged, and the scan continues.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("IsPackageAdded", e.getMessage());
            }

            // Clears the bar on the builder only; the change becomes visible when the callback
            // posts the notification again.
            builder.setProgress(0, 0, false);
            Call<MalwareClassification> call = malwareApi.checkMalware(appHash);
            // Retrofit runs the request off this thread and, through ApiClient's callback
            // executor, calls back on the main thread.
            call.enqueue(new Callback<MalwareClassification>() {
                @Override
                public void onResponse(Call<MalwareClassification> call, Response<MalwareClassification> response) {
                    // A non-2xx reply is only logged, and the notification keeps its scanning
                    // text.
                    if (response.isSuccessful()) {
                        MalwareClassification classification = response.body();

                        String malware = classification.classificationName;
                        // Only the exact label "malware" counts as a hit. A null or any other
                        // label is reported as no problem.
                        if (malware != null && malware.equals("malware")) {
                            // Colours newApp only; the row in the database was built from a
                            // separate AppInfo object.
                            newApp.setBackgroundRes(R.color.redLine);
                            builder.setContentText(context.getString(R.string.problem_detected));
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    R.mipmap.ic_alarm));
                            Log.i("IsPackageAdded", "Equals-Malware:" + malware + " --> package-name: " +
                                    newApp.getPackageName());
                        } else {
                            builder.setContentText(context.getString(R.string.no_problem_detected));
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    R.mipmap.ic_ok_shield));
                        }

                        // Replaces the progress notification under the same id 100 with the
                        // verdict.
                        notificationManager.notify(100, builder.build());
                        Log.i("IsPackageAdded", "REST Result:  Classification:" + malware +
                                " --> package-name: " + newApp.getPackageName());


                    } else {
                        Log.e("IsPackageAdded",
                                "Error Classification: \n Wrong Response\n" + call);
                    }
                }

                @Override
                public void onFailure(Call<MalwareClassification> call, Throwable t) {
                    Log.e("IsPackageAdded",
                            "REST Error: Error Classification JSON Call Function"
                                    + t + "\n" + call);
                }


            });


        } catch (Exception e) {
            // Any exception in the scan, including an unknown package, is logged and ends the
            // scan.
            Log.e("PInfoError:", e.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("IsPackageAdded", "\n\n\n In IsPackageAdded \n\n\n");
        // On an app update, Android sends REMOVED and then ADDED, so the row is deleted here and
        // rebuilt by the new scan.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

            // The data URI has the form package:com.example.app, and its scheme-specific part is
            // the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d("IsPackageAdded", "Uninstall success: " + packageName);
            AppDatabase.deleteAppByPackage(packageName);
        }

        // Every other action stops here, including REMOVED after its delete has run.
        if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            return;
        }

        String packageName = intent.getData().getSchemeSpecificPart();
        Log.d("IsPackageAdded", "Successfully installed: " + packageName);
        // scanPackage waits before its request, so it runs off the main thread.
        new Thread(() -> scanPackage(context, packageName)).start();
    }

}
