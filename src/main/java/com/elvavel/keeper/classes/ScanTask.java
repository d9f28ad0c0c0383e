/*
 * Runs a full scan of every app stored in AppDatabase as an AsyncTask. The background step sends
 * each app's stored summary to MalwareApi, waits for the replies and adds device setting checks.
 * It then saves the resulting list as JSON under "malware_json" in the "malShare" preferences.
 * Progress percentages go to an optional TextView, and when the task finishes it opens
 * ScanResultActivity.
 */
package com.elvavel.keeper.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.elvavel.keeper.AppDatabase;
import com.elvavel.keeper.R;
import com.elvavel.keeper.ScanResultActivity;
import com.elvavel.keeper.api.MalwareApi;
import com.elvavel.keeper.model.AppInfo;
import com.elvavel.keeper.model.MalwareClassification;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ScanTask extends AsyncTask<Void, Integer, Void> {

    /**
     * A snapshot taken in the constructor, so apps added after the task is created are not
     * scanned.
     */
    private List<AppInfo> packages;
    /**
     * Appended to by main-thread callbacks and by doInBackground, then serialized to JSON at the
     * end.
     */
    private ArrayList<AppInfo> malwareList;
    private SharedPreferences.Editor editor;
    private TextView statusView;
    private Context context;
    /**
     * The number of apps sent so far, used to compute the percentage.
     */
    private int progress;

    public ScanTask(Context context) {
        packages = AppDatabase.getAllApps();
        malwareList = new ArrayList<>();
        progress = 0;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        editor = context.getSharedPreferences("malShare", Context.MODE_PRIVATE).edit();
        try {
            // Clears the previous result before any request is sent.
            editor.remove("malware_json");
            editor.apply();
            malwareList.clear();
        } catch (Exception e) {
            Log.e("AsynTaskSearch", context.getString(R.string.error_while_scanning) + ":  " + e.getMessage());
        }
        Random random = new Random();
        // The verdicts come back on other threads; the result is written once all have arrived.
        final CountDownLatch verdicts = new CountDownLatch(packages.size());
        for (final AppInfo appInfo : packages) {

            progress++;
            // An integer percentage of the running count: 3 of 8 apps gives 300/8 = 37. With no
            // apps the loop never runs, so nothing divides by zero.
            final int percentage = (progress * 100) / packages.size();

            try {
                // Pauses a random 10 to 109 ms per app, which paces the requests and the progress
                // updates.
                Thread.sleep(random.nextInt(100) + 10);
            } catch (InterruptedException e) {
                Log.e("AsynTaskSearch", e.getMessage());
            }

            // onProgressUpdate receives this value on the UI thread.
            publishProgress(percentage);

            String appHash = appInfo.getSummary();
            MalwareApi malwareApi = ApiClient.getRetrofit().create(MalwareApi.class);
            Call<MalwareClassification> call = malwareApi.checkMalware(appHash);
            // Each reply arrives on the main thread through ApiClient's executor, never on this
            // background thread.
            call.enqueue(new Callback<MalwareClassification>() {
                @Override
                public void onResponse(Call<MalwareClassification> call, Response<MalwareClassification> response) {
                    if (response.isSuccessful()) {
                        MalwareClassification classification = response.body();
                        String malware = classification.classificationName;

                        // Only the exact label "malware" is collected; other labels are just
                        // logged.
                        if (malware != null && malware.equals("malware")) {
                            appInfo.setBackgroundRes(R.color.redLine);
                            malwareList.add(appInfo);
                            Log.i("AsynTaskSearch", "Equals-Malware:" + malware + " --> package-name: " +
                                    appInfo.getPackageName());
                        }
                        Log.i("AsynTaskSearch", "REST Result:  Classification:" + malware +
                                " --> package-name: " + appInfo.getPackageName());
                    } else {
                        Log.e("AsynTaskSearch",
                                "Error Classification: \n Wrong Response\n" + call);
                    }
                    // Counts down on both good and bad responses, so every finished call releases
                    // one count.
                    verdicts.countDown();
                }

                @Override
                public void onFailure(Call<MalwareClassification> call, Throwable t) {
                    Log.e("AsynTaskSearch",
                            "REST Error: Error Classification JSON Call Function"
                                    + t + "\n" + call);
                    verdicts.countDown();
                }
            });


        }

        try {
            // Waits at most 60 seconds. Replies that arrive later are missing from the saved list.
            verdicts.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e("AsynTaskSearch", e.getMessage());
        }

        //CHECK IF USB DEBBUGING MODE IS ENABLED
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1) {
            AppInfo debug_mode = new AppInfo();
            debug_mode.setAppName(context.getString(R.string.usb_debugging_mode));
            debug_mode.setPackageName(context.getString(R.string.usb_debugging_mode_tip));
            debug_mode.setBackgroundRes(R.color.yellowLine);
            debug_mode.setIconRes(R.mipmap.ic_usb_debug);

            malwareList.add(debug_mode);

            Log.i("AsynTaskSearch", "Scan: USB Debugging Mode Enabled");
        } else {
            Log.i("AsynTaskSearch", "Scan: Usb Debugging Mode Disabled");
        }

        //CHECK IF UNKNOWN ENABLED
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
            Log.i("AsynTaskSearch", "Scan: Install Unknown Sources Enabled");
        } else {
            Log.i("AsynTaskSearch", "Scan: Install Unknown Sources Disabled");
        }


        //Create json string
        Gson gson = new Gson();

        //IF NO MALWARE FOUND ADD OK TO LIST
        if(malwareList.isEmpty()){
            AppInfo ok = new AppInfo();

            ok.setAppName(context.getString(R.string.malware_not_found));
            ok.setPackageName(context.getString(R.string.malware_not_found_message));
            ok.setBackgroundRes(R.color.softGreen);
            ok.setIconRes(R.mipmap.ic_ok_shield);

            malwareList.add(ok);
        }

        String jsonString = gson.toJson(malwareList);
        editor.putString("malware_json", jsonString);
        // commit writes synchronously, so the JSON is stored before onPostExecute opens the result
        // screen.
        editor.commit();
        editor.apply();
        return null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // statusView is optional; without a call to setStatusView, no text is updated.
        if (statusView != null) {
            statusView.setText(R.string.scan);
        }

        Intent intent = new Intent(context, ScanResultActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (statusView != null) {
            // Shows text such as "37 %".
            statusView.setText(values[0] + " %");
        }
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }
}
