/*
 * Checks the app inventory end to end under Robolectric: sample packages go into the shadow
 * package manager, MainActivity is launched, and tests wait for its scanTask before reading the
 * app database, the permission groups kept as JSON in the appShare preferences, and the screens
 * showing them. The watch tests start NotificationService from the Intent MainActivity issued,
 * send package broadcasts and read the notifications and database changes that follow. The main
 * field carries the launched activity's controller between helpers and assertions.
 */
package com.elvavel.keeper;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavel.keeper.classes.IsPackageAdded;
import com.elvavel.keeper.classes.NotificationService;
import com.elvavel.keeper.model.AppInfo;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInventoryTest {

    /** Hashes of com.example.malware with SEND_SMS and of com.example.notes, from stubs/malware-data.tsv. */
    private static final String MALWARE_HASH = "7d0730ad4a3fd5ceb6c2e3e63a50ec15ecb697e3880d834f291575b4";
    private static final String NOTES_HASH = "6992d95e00796af2a1e39f6f0de8f7644a0ca7c374620b5a4a633a20";
    /** The four critical-permission cards, in the order of their groups. */
    private static final int[] CARDS = {R.id.cvCanCostMoney, R.id.cvCanSeeLocationInfo,
            R.id.cvCanSeePersonelInfo, R.id.cvCanChangeSystem};

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * Set by launch() or directly in criticalPermissionCards; later steps use it to pause and
     * resume the activity or to reach it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppDatabase();
        TestSupport.startMalwareService();
    }

    private void install(String pkg, String... perms) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // The label is the package after its first 12 characters, "com.example.", so
        // com.example.malware shows as malware, the name the install notification quotes.
        pi.applicationInfo.nonLocalizedLabel = pkg.substring(12);
        // An app requesting nothing gets null rather than an empty array.
        pi.requestedPermissions = perms.length == 0 ? null : perms;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    private void installSamples() {
        // Five apps: malware and odd cost money, tracker sees location and personal info, tweaker
        // changes the system, notes has none; with the app's own package that makes six stored
        // apps.
        install("com.example.malware", SEND_SMS);
        install("com.example.notes");
        install("com.example.tracker", INTERNET, ACCESS_FINE_LOCATION, READ_CONTACTS);
        install("com.example.tweaker", WRITE_SETTINGS);
        // The null entry checks that grouping skips a missing permission and still keeps
        // CALL_PHONE.
        install("com.example.odd", null, CALL_PHONE);
    }

    private MainActivity launch() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // scanTask is read directly; the wait ends once the start-up scan has stored and grouped
        // everything.
        TestSupport.idleUntil(() -> a.scanTask.getStatus() == AsyncTask.Status.FINISHED);
        return a;
    }

    private static void select(MainActivity a, int id) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        a.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> packages(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((AppInfo) adapter.getItem(i)).getPackageName());
        }
        return out;
    }

    private AppInfo[] group(String key) {
        // Parses the JSON array stored under key; a missing key gives null, since Gson returns
        // null for null input.
        return new Gson().fromJson(app.getSharedPreferences("appShare", Context.MODE_PRIVATE)
                .getString(key, null), AppInfo[].class);
    }

    private Intent nextStarted(Activity a, Class<?> cls) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Takes the next started Intent and asserts its target; with none started, the call fails.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** First launch (also after a cancelled scan) stores and groups every package once, warns without network
     * and starts the watch service. */
    @Test
    public void firstLaunchScansInventory() throws Exception {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        // With no active network, the warning banner must show after launch.
        cm.setActiveNetworkInfo(null);
        installSamples();
        // Relabelling after install checks that the stored name is read from the package manager
        // when the scan runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.notes")
                .applicationInfo.nonLocalizedLabel = "Tom's notes";
        // Even with asyncTaskPInfo set false beforehand, the launch must store all six apps.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("asyncTaskPInfo", false).commit();
        MainActivity a = launch();
        // Five samples plus the app's own package give six rows, each stored once.
        assertEquals(6, AppDatabase.getAllApps().size());
        assertEquals("Tom's notes", AppDatabase.getAppByPackage("com.example.notes").getAppName());
        assertEquals(MALWARE_HASH, AppDatabase.getAppByPackage("com.example.malware").getSummary());
        assertEquals(NOTES_HASH, AppDatabase.getAppByPackage("com.example.notes").getSummary());
        for (String key : new String[] {"can_cost_money_json", "can_see_location_info_json",
                "can_see_personel_info_json", "can_change_system_json"}) {
            assertTrue(key, group(key).length > 0);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.llWarning).getVisibility());
        assertEquals(a.getString(R.string.network_connection_warning),
                ((TextView) a.findViewById(R.id.tvWarningText)).getText().toString());
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Pause and resume check connectivity again, now Wi-Fi, and hide the banner as INVISIBLE.
        main.pause().resume();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.llWarning).getVisibility());
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Grouping keeps only the matched permissions (a null one skipped), one entry shared by two groups. */
    @Test
    public void groupingRules() throws Exception {
        installSamples();
        launch();
        AppInfo[] money = group("can_cost_money_json");
        // malware with SEND_SMS and odd with CALL_PHONE cost money; odd comes second and keeps
        // only CALL_PHONE, its null entry dropped.
        assertEquals(2, money.length);
        assertEquals("com.example.odd", money[1].getPackageName());
        assertEquals(List.of(CALL_PHONE), money[1].permissions);
        AppInfo loc = group("can_see_location_info_json")[0];
        // tracker's location entry carries READ_CONTACTS too, because one object is shared with
        // the personal group, while INTERNET matches no group and is absent.
        assertEquals(List.of(ACCESS_FINE_LOCATION, READ_CONTACTS), loc.permissions);
        assertTrue(loc.dangerousPermissions.isEmpty());
    }

    /** The drawer lists every stored app in AllApplicationsActivity. */
    @Test
    public void drawerOpensAllApplications() throws Exception {
        installSamples();
        MainActivity a = launch();
        select(a, R.id.nav_all_apps);
        AllApplicationsActivity all = Robolectric.buildActivity(AllApplicationsActivity.class,
                nextStarted(a, AllApplicationsActivity.class)).setup().get();
        List<String> listed = packages(((ListView) all.findViewById(R.id.lvAllApplications)).getAdapter());
        // All six stored apps are listed, the app's own package among them.
        assertEquals(6, listed.size());
        assertTrue(listed.containsAll(List.of("com.example.malware", "com.example.notes", "com.elvavel.keeper")));
    }

    /** Before any scan has stored them, the four critical lists and the scan result open empty. */
    @Test
    public void listsOpenEmptyBeforeAnyScan() throws Exception {
        // Without a launch no groups are stored, so each fresh activity's card opens an empty
        // list.
        for (int card : CARDS) {
            CriticalPermissionActivity c = Robolectric.buildActivity(CriticalPermissionActivity.class).setup().get();
            click(c, card);
            assertEquals(0, ((ListView) c.findViewById(R.id.lvAppList)).getAdapter().getCount());
        }
        ScanResultActivity r = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        assertTrue(r.scanResults.isEmpty());
    }

    /** Critical permissions: refused while scanning, then each card lists its group and back buttons return. */
    @Test
    public void criticalPermissionCards() throws Exception {
        installSamples();
        // The paused executor holds the scan's background work, so the scan is still running when
        // the drawer item is chosen.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        select(a, R.id.nav_critical);
        // While scanning, the item only toasts checking and starts nothing.
        assertEquals(a.getString(R.string.checking), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Runs the held work and waits for the task to finish before the drawer is used again.
        background.runAll();
        TestSupport.idleUntil(() -> a.scanTask.getStatus() == AsyncTask.Status.FINISHED);
        background.shutdown();
        select(a, R.id.nav_critical);
        Intent intent = nextStarted(a, CriticalPermissionActivity.class);
        // Expected packages per card, in CARDS order; tracker appears under both location and
        // personal info.
        String[] lists = {"[com.example.malware, com.example.odd]", "[com.example.tracker]",
                "[com.example.tracker]", "[com.example.tweaker]"};
        for (int i = 0; i < 4; i++) {
            CriticalPermissionActivity c = Robolectric.buildActivity(CriticalPermissionActivity.class, intent).setup().get();
            click(c, CARDS[i]);
            assertEquals(lists[i], packages(((ListView) c.findViewById(R.id.lvAppList)).getAdapter()).toString());
            // Back from a card's list restarts CriticalPermissionActivity with CLEAR_TOP, and that
            // Intent builds the next pass's activity.
            click(c, R.id.imgBtnBack);
            intent = nextStarted(c, CriticalPermissionActivity.class);
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
        CriticalPermissionActivity c = Robolectric.buildActivity(CriticalPermissionActivity.class, intent).setup().get();
        // Back from the card screen itself returns to MainActivity with CLEAR_TOP.
        click(c, R.id.imgBtnBack);
        assertTrue((nextStarted(c, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Runs NotificationService as MainActivity starts it. */
    private ServiceController<NotificationService> startWatch() throws Exception {
        launch();
        Intent started = shadowOf(app).getNextStartedService();
        // create registers the package receiver, and startCommand with flags 0 and start id 1
        // posts the foreground notification.
        return Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    private void broadcast(String action, String pkg) {
        // The package: URI matches the scheme in the service's filter; idle runs the receiver.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String extra(Notification n, String key) {
        // Null for a missing notification; a missing extra gives the text "null".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(key));
    }

    /** App watch: an added app is stored and notified with its verdict, a removed one leaves, stopping unregisters. */
    @Test
    public void appWatch() throws Exception {
        ServiceController<NotificationService> svc = startWatch();
        Notification fg = shadowOf(svc.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.service_running), extra(fg, Notification.EXTRA_TEXT));
        assertFalse(shadowOf(svc.get()).isForegroundStopped());
        install("com.example.malware", SEND_SMS);
        long start = System.currentTimeMillis();
        // The broadcast returns within two seconds, so the scan is not done on the main thread.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.malware");
        // The scan waits 3 s before its request, away from the main thread.
        assertTrue(System.currentTimeMillis() - start < 2000);
        ShadowNotificationManager nm = shadowOf(manager);
        // The verdict notification uses id 100; for the malware app its text is problem_detected.
        TestSupport.idleUntil(() -> app.getString(R.string.problem_detected)
                .equals(extra(nm.getNotification(100), Notification.EXTRA_TEXT)));
        assertEquals(MALWARE_HASH, AppDatabase.getAppByPackage("com.example.malware").getSummary());
        assertEquals(app.getString(R.string.new_application_installed, "malware"),
                extra(nm.getNotification(100), Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel(String.valueOf(nm.getNotification(100).getChannelId())));
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.malware");
        // After removal the lookup gives an AppInfo whose package name is null, not null itself.
        assertNull(AppDatabase.getAppByPackage("com.example.malware").getPackageName());
        // MainActivity's stop method, called with a null view, must stop the service.
        main.get().stopService((View) null);
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service unregisters its receiver, so no registered receiver is an
        // IsPackageAdded.
        svc.destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof IsPackageAdded);
        }
    }

    /** Added: a clean app gets no_problem_detected, an unknown one nothing; removed deletes only that app. */
    @Test
    public void addedAndRemovedBranches() throws Exception {
        startWatch();
        ShadowNotificationManager nm = shadowOf(manager);
        // com.example.ghost is not installed, so its added broadcast stores and notifies nothing.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.ghost");
        install("com.example.notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        TestSupport.idleUntil(() -> app.getString(R.string.no_problem_detected)
                .equals(extra(nm.getNotification(100), Notification.EXTRA_TEXT)));
        assertEquals(app.getString(R.string.new_application_installed, "notes"),
                extra(nm.getNotification(100), Notification.EXTRA_TITLE));
        assertEquals(NOTES_HASH, AppDatabase.getAppByPackage("com.example.notes").getSummary());
        // Two apps: the app's own package from launch plus notes, since ghost was not stored.
        assertEquals(2, AppDatabase.getAppCount());
        // With notifications cleared first, an empty id 100 shows that removal posts nothing.
        manager.cancelAll();
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertNull(nm.getNotification(100));
        // Removal deleted only notes, leaving the app's own package as the sole row.
        assertEquals("com.elvavel.keeper", AppDatabase.getAllApps().get(0).getPackageName());
        assertEquals(1, AppDatabase.getAppCount());
    }
}
