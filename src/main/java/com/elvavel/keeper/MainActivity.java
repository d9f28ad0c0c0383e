/*
 * The app's home screen. onCreate sets up the toolbar, status bar colour and navigation drawer; it
 * scans installed apps into AppDatabase when the table is empty or a preference flag is false;
 * then it shows a network warning and starts NotificationService in the foreground. Drawer items
 * and cards open other screens. The scan button runs a separate ScanTask that reports into the
 * status text. onDestroy cancels the startup scan if it is running, and onResume refreshes the
 * network warning.
 */
package com.elvavel.keeper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.elvavel.easycrypt.AuthActivity;
import com.elvavel.keeper.classes.NotificationService;
import com.elvavel.keeper.classes.ScanTask;
import com.elvavel.privacypolice.PreferencesActivity;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // region Variables
    AppScanTask scanTask = new AppScanTask(this);
    // endregion Variables

    // region BindViews
    @BindView(R.id.imgScan)             ImageView imgScan;
    @BindView(R.id.tvWarningText)       TextView tvWarningText;
    @BindView(R.id.tvGradientView)      TextView tvGradientView;
    @BindView(R.id.llWarning)           LinearLayout llWarning;
    @BindView(R.id.animation_view)      LottieAnimationView animationView;
    // endregion BindView

    // region OnClick
    @OnClick(R.id.imgScan)
    public void btnScanClick(){
        // Click handling is turned off before the task starts, so repeated taps cannot launch a
        // second ScanTask.
        imgScan.setClickable(false);

        tvGradientView.setText(R.string.scanning);
        animationView.setVisibility(View.VISIBLE);

        // A new task is created on each click, separate from scanTask. The drawer check and
        // onDestroy look only at scanTask, so they do not see this one.
        final ScanTask asyncTask = new ScanTask(this);
        asyncTask.setStatusView(tvGradientView);
        asyncTask.execute();
    }
    // endregion

    // region Internal

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode. The null test runs first, so that case yields false instead of throwing.
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());

    }

    private void updateNetworkWarning() {
        if (!isNetworkAvailable()) {
            llWarning.setVisibility(View.VISIBLE);
            tvWarningText.setText(R.string.network_connection_warning);
        } else {
            // INVISIBLE hides the warning but keeps its space in the layout, so nothing below it
            // shifts.
            llWarning.setVisibility(View.INVISIBLE);
        }
    }

    public void startNotificationService() {
        Intent serviceIntent = new Intent(this, NotificationService.class);
        // From API 26, the started service must call startForeground within a few seconds or the
        // system stops it. On older versions, this is a plain startService.
        ContextCompat.startForegroundService(this, serviceIntent);
    }
    // endregion

    // region OnClick

    @OnClick(R.id.cvWifiSecurity)
    public void btnWifiClick(){
        Intent intent = new Intent(this, PreferencesActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.cvRamBooster)
    public void btnRamClick() {
        Intent intent = new Intent(this, RAMBoosterActivity.class);
        startActivity(intent);
    }

    // endregion

    public void stopService(View view) {
        // The single-argument call resolves to Context.stopService(Intent), not back to this View
        // overload, so there is no recursion.
        Intent stopIntent = new Intent(this, NotificationService.class);
        stopService(stopIntent);
    }

    // region Navigation Items Catcher

    SharedPreferences preferences;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.nav_critical) {
            // The critical screen is refused only while the startup scan is RUNNING. If the scan
            // is pending or finished, the screen opens normally.
            if (scanTask.getStatus() == AsyncTask.Status.RUNNING) {
                Toast.makeText(getApplicationContext(), getString(R.string.checking), Toast.LENGTH_LONG).show();
            } else {
                intent = new Intent(this, CriticalPermissionActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.nav_all_apps) {
            intent = new Intent(this, AllApplicationsActivity.class);
            startActivity(intent);
        } else  if (id == R.id.nav_wifi_sec) {
            intent = new Intent(this, PreferencesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ram_booster) {
            intent = new Intent(this, RAMBoosterActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_url_scan) {
            intent = new Intent(this, URLScanActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_contact) {
            intent = new Intent(this, ContactActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_help) {
            intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_auth) {
            intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
        }
        // The drawer closes after every selection, including ids that match no branch. Returning
        // true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START); // hide drawer on click
        return true;
    }
    // endregion Navigation Items Catcher

    // region onBackPressed
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The first Back closes an open drawer. Only a Back with the drawer closed reaches the
        // default behaviour.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
    // endregion onBackPressed

    // region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // region Toolbar Init
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Loaded before the scan decision below, which reads from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        AppDatabase.init(this);
        // For example, with 5 stored apps and no asyncTaskPInfo key, the default of true skips
        // both branches and no scan runs. With 0 apps, the scan always runs.
        if (AppDatabase.getAppCount() < 1) {
            scanTask.execute();
        }
        // otherwise a false flag clears the stored apps and scans again; a task runs only once
        else if (!preferences.getBoolean("asyncTaskPInfo", true)) {
            // Stored rows are cleared before the task is started.
            AppDatabase.deleteAllApps();
            scanTask.execute();
        }

        // endregion

        // region Different Color for Status Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.moonlightBlueLight));
        }
        // endregion

        // region Navigation Drawer Init
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's home icon. The two strings are the
        // accessibility descriptions for opening and closing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // The listener lets the icon animate while the drawer slides, and syncState sets the icon
        // to match the drawer's current state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // A null tint list makes the menu icons keep their own colours instead of the default
        // tint.
        navigationView.setItemIconTintList(null);
        // endregion
        updateNetworkWarning();
        // Runs on every onCreate. If the service is already running, the start request goes to
        // that same instance rather than creating a second one.
        startNotificationService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels AsyncTask on Destroy state
        if (scanTask.getStatus() == AsyncTask.Status.RUNNING) { //getStatus returns AsyncTask enum
            // true allows the worker thread to be interrupted. After cancelling, onCancelled runs
            // instead of onPostExecute.
            scanTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the warning reflects connectivity changes made while the
        // user was on another screen.
        updateNetworkWarning();
    }

    // endregion Lifecycle
}
