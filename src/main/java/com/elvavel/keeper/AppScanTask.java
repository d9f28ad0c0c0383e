/*
 * Scans every installed package on a background thread, records what each one requests, and sorts
 * the apps into four groups by fixed permission lists: cost money, personal info, system settings
 * and location. onPreExecute shows a dialog that cannot be cancelled. doInBackground stores a
 * hashed record of each package through AppDatabase, then builds the groups and their JSON.
 * onPostExecute writes the four JSON strings into the "appShare" preferences and closes the
 * dialog. The "asyncTaskPInfo" flag in default preferences is set true when the loop ends and
 * false again if the task was cancelled.
 */
package com.elvavel.keeper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.elvavel.keeper.classes.HashUtil;
import com.elvavel.keeper.model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppScanTask extends AsyncTask<Void,Integer,Void> {


    private ProgressDialog progressDialog;
    /**
     * Requested permissions are compared with these arrays by exact string equality. An app joins
     * a group if any one of its requested permissions appears in that group's array.
     */
    private String[] moneyPermissions={"android.permission.SEND_SMS","android.permission.CALL_PHONE"};
    private String[] contactPermissions={"android.permission.READ_CALENDAR","android.permission.READ_CALL_LOG" ,"android.permission.READ_CONTACTS" ,"android.permission.READ_PROFILE" ,"android.permission.READ_SMS" ,"android.permission.READ_SOCIAL_STREAM"};
    private String[] settingsPermissions={"android.permission.WRITE_SETTINGS"};
    private String[] locationPermissions={"android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Groups are filled across the whole scan. One AppInfo object can sit in several lists at
     * once, because the same instance is added to each list whose flag was set.
     */
    private ArrayList<AppInfo> moneyApps = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> locationApps = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> personalInfoApps = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> changeSystemApps = new ArrayList<AppInfo>();
    /**
     * JSON snapshots of the four groups, rewritten after each package that requests permissions
     * and read in onPostExecute. They stay null if no package reports any requested permission.
     */
    private String costMoneyJson;
    private String locationInfoJson;
    private String personalInfoJson;
    private String changeSystemJson;
    /**
     * Serves as the inner loop counter. It is reset to zero at the start of the scan and again for
     * each package.
     */
    private int permissionIndex;
    Context context;
    public AppScanTask(Context context)
    {
        this.context=context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The editor is opened here but applied only after the package loop.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        AppInfo appInfo;
        PackageManager packageManager = context.getPackageManager();
        // With GET_PERMISSIONS, requestedPermissions is filled in for each package. Without it
        // every package would look as if it requested nothing and would land in no group.
        List<PackageInfo> installedApplication = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        int pInfoSize = installedApplication.size();
        permissionIndex=0;
        for(int i=0; i<pInfoSize;i++){

            // Cancellation is checked once per package, so a cancel stops the scan at the next
            // package. The flag is still written after the loop and is then overwritten by
            // onCancelled.
            if(isCancelled())
                break;

            PackageInfo pInfo = installedApplication.get(i);

            appInfo = new AppInfo();
            // loadLabel resolves the user-visible label from the other app's resources through the
            // package manager.
            appInfo.appName = pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            appInfo.packageName = pInfo.packageName;

            // Only the resource id is kept, and it refers to the scanned app's resources, not this
            // app's.
            appInfo.iconRes = pInfo.applicationInfo.icon;

            // Requested permissions are joined in order, each with a leading "||". For SEND_SMS
            // then READ_SMS this gives
            // "||android.permission.SEND_SMS||android.permission.READ_SMS". The string is empty
            // when nothing is requested.
            StringBuilder infoBuilder = new StringBuilder();
            try {
                if (pInfo.requestedPermissions != null) {

                    // Every requested permission goes into dangerousPermissions here. Further
                    // down, that list is swapped for an empty one for any package whose
                    // requestedPermissions is not null.
                    for (String per : pInfo.requestedPermissions) {
                        appInfo.dangerousPermissions.add(per);
                        infoBuilder.append("||" + per);
                    }
                }
            }
            catch (Exception e)
            {
                // An exception is only logged, and the record is still built from whatever was
                // appended before it.
                Log.e("PInfoError:",e.toString());
            }

            appInfo.resultMessage = infoBuilder.toString();

            // The stored record uses a hash of the package name followed by the permission string.
            // Example: the same package with a changed permission list yields a different hash.
            AppInfo app = new AppInfo(appInfo.appName,appInfo.packageName, HashUtil.sha3Hex(appInfo.packageName+appInfo.resultMessage),appInfo.iconRes,appInfo.resultMessage);
            AppDatabase.insertApp(app);

            // Packages that request nothing skip grouping and the JSON refresh, but they were
            // still stored above.
            if (pInfo.requestedPermissions != null){
                boolean isCostingMoneyApp=false;
                boolean isStealingInfoApp=false;
                boolean isChangeSystemApp=false;
                boolean isLocationInfoApp=false;

                // Each requested permission is tested against all four arrays in turn. A null
                // entry is skipped before the later checks by the continue statements. A match
                // adds the permission to appInfo.permissions once for each group array that
                // contains it.
                for(permissionIndex=0; permissionIndex< pInfo.requestedPermissions.length; permissionIndex++){
                    if (pInfo.requestedPermissions[permissionIndex] != null) {
                        if(Arrays.asList(moneyPermissions).contains(pInfo.requestedPermissions[permissionIndex])){
                            isCostingMoneyApp=true;
                            try{
                                if (pInfo.requestedPermissions[permissionIndex] != null)
                                    appInfo.permissions.add(pInfo.requestedPermissions[permissionIndex]);
                            }catch (Exception e){}
                        }
                    }

                    if (pInfo.requestedPermissions[permissionIndex] == null) {
                        continue;
                    }

                    if(Arrays.asList(contactPermissions).contains(pInfo.requestedPermissions[permissionIndex])){
                        isStealingInfoApp=true;
                        try{
                            if (pInfo.requestedPermissions[permissionIndex] != null)
                                appInfo.permissions.add(pInfo.requestedPermissions[permissionIndex]);
                        }catch (Exception e){}
                    }

                    if (pInfo.requestedPermissions[permissionIndex] == null) {
                        continue;
                    }

                    if(Arrays.asList(settingsPermissions).contains(pInfo.requestedPermissions[permissionIndex])) {
                        isChangeSystemApp = true;
                        try {
                            if (pInfo.requestedPermissions[permissionIndex] != null)
                                appInfo.permissions.add(pInfo.requestedPermissions[permissionIndex]);
                        } catch (Exception e) {
                        }
                    }

                    if (pInfo.requestedPermissions[permissionIndex] == null) {
                        continue;
                    }

                    if(Arrays.asList(locationPermissions).contains(pInfo.requestedPermissions[permissionIndex])) {
                        isLocationInfoApp = true;
                        try {
                            if (pInfo.requestedPermissions[permissionIndex] != null)
                                appInfo.permissions.add(pInfo.requestedPermissions[permissionIndex]);
                        } catch (Exception e) {
                        }
                    }
                }

                // Drops the full list gathered at the top before the object is grouped and
                // serialized. Only the matched permissions remain in appInfo.permissions.
                appInfo.dangerousPermissions =new ArrayList<>();
                // Example: an app requesting CALL_PHONE and ACCESS_COARSE_LOCATION sets the money
                // and location flags. The same object then goes into both moneyApps and
                // locationApps.
                if(isCostingMoneyApp){
                    moneyApps.add(appInfo);
                }

                if(isLocationInfoApp){
                    locationApps.add(appInfo);
                }

                if(isStealingInfoApp){
                    personalInfoApps.add(appInfo);
                }

                if(isChangeSystemApp){
                    changeSystemApps.add(appInfo);
                }


                // Serializing inside the loop means each JSON string holds the lists as they stood
                // after the latest package that had permissions.
                Gson gson=new Gson();
                costMoneyJson=gson.toJson(moneyApps);
                locationInfoJson=gson.toJson(locationApps);
                personalInfoJson=gson.toJson(personalInfoApps);
                changeSystemJson=gson.toJson(changeSystemApps);
            }
        }
        // Marks the scan as run. If the task was cancelled, onCancelled replaces this true with
        // false, and the framework calls it instead of onPostExecute.
        edit.putBoolean("asyncTaskPInfo", true);
        edit.apply();
        return null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("asyncTaskPInfo",false);
        edit.apply();
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs on the UI thread after a scan that completed. The four keys replace any earlier
        // results, and a null JSON field is passed to putString as it is.
        context.getSharedPreferences("appShare", Context.MODE_PRIVATE)
                .edit()
                .putString("can_cost_money_json", costMoneyJson)
                .putString("can_see_location_info_json",locationInfoJson)
                .putString("can_see_personel_info_json",personalInfoJson)
                .putString("can_change_system_json",changeSystemJson)
                .apply();

        // The dialog from onPreExecute is dismissed only here.
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built on the task's context, which must be able to show a window, such as
        // an Activity. It cannot be cancelled, so the user cannot close it while packages are
        // read.
        progressDialog =new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.check_applications));
        progressDialog.show();
    }
}
