/*
 * Runs the app's two network jobs against the local malware service that TestSupport starts. The
 * malware scan starts from MainActivity's imgScan and is read back as rows of the
 * ScanResultActivity it opens. The URL scan belongs to URLScanActivity. Rows are compared as "name
 * colour" strings built by row, so both the text and the background colour must match. Apps are
 * either installed as fake packages for MainActivity to pick up or stored straight into
 * AppDatabase under a SHA3 hash of package and permissions joined by "||". The last test swaps the
 * service for a missing, a 500-answering and a silent server on the same port.
 */
package com.elvavel.keeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvavel.keeper.classes.HashUtil;
import com.elvavel.keeper.model.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private static final String MALWARE = "com.example.malware";
    private static final String SMS = "android.permission.SEND_SMS";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts a server only when none is running, so one server serves every test until
        // failingServiceEndsBothJobs stops it; the next setUp then starts a new one.
        TestSupport.startMalwareService();
        TestSupport.resetAppDatabase();
    }

    /** Malware scan: a tap on imgScan shows percent, then malware scanned last in red and USB debugging in yellow. */
    @Test
    public void scanJobListsMalwareAndUsbDebugging() throws Exception {
        install("com.example.calc");
        install("com.example.game", "android.permission.INTERNET");
        install(MALWARE, SMS);
        // With USB debugging on, the scan adds the yellow row after the malware rows.
        ShadowSettings.setAdbEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the latest dialog to close; by the next assertion the installed apps are in
        // AppDatabase.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        List<AppInfo> stored = AppDatabase.getAllApps();
        // The malware package was installed last and is stored last, so its red row proves the
        // scan checks the list to its end.
        assertEquals(MALWARE, stored.get(stored.size() - 1).getPackageName());

        // Collects every text the progress view takes, because the percentage shows only while the
        // scan runs.
        List<String> progress = new ArrayList<>();
        ((TextView) main.findViewById(R.id.tvGradientView)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        assertEquals(Arrays.asList(row(MALWARE, R.color.redLine),
                row(ctx.getString(R.string.usb_debugging_mode), R.color.yellowLine)), scan(main));
        // The list is the failure message, so a miss prints every text that was seen.
        assertTrue(progress.toString(), progress.contains("100 %"));
    }

    /** Each "malware" verdict is red wherever scanned, other verdicts are not; nothing found gives the green row. */
    @Test
    public void scanMarksOnlyMalwareVerdictsAndGreenWhenNone() throws Exception {
        // No MainActivity has run in this test, so AppDatabase is set up with the test application
        // before apps are stored.
        AppDatabase.init(ctx);
        store("First", MALWARE + "||" + SMS);
        // This entry's verdict is something other than malware, so it must give no row at all.
        store("Adware", "com.example.adware||android.permission.INTERNET||android.permission.SYSTEM_ALERT_WINDOW");
        store("Notes", "com.example.notes");
        store("Last", MALWARE + "||" + SMS);
        assertEquals(Arrays.asList(row("First", R.color.redLine), row("Last", R.color.redLine)), scan(launch()));

        // With no malware left, a single green not-found row takes the place of the list.
        AppDatabase.deleteAllApps();
        store("Adware", "com.example.adware||android.permission.INTERNET||android.permission.SYSTEM_ALERT_WINDOW");
        store("Unlisted", "com.example.unlisted");
        assertEquals(Arrays.asList(row(ctx.getString(R.string.malware_not_found), R.color.softGreen)),
                scan(launch()));
    }

    /** URL scan: a listed URL shows it, its description and malicious_link in red; an edit hides the result; an unlisted
     * URL next on the same screen is shown in the normal colour again. */
    @Test
    public void urlJobShowsMaliciousLinkAndEditHidesIt() throws Exception {
        URLScanActivity a = Robolectric.buildActivity(URLScanActivity.class).setup().get();
        // Read before any submit, so the last check can prove a clean result goes back from red to
        // this colour.
        int normal = a.tvStatus.getCurrentTextColor();
        // The words around the link are dropped; only the first http(s) word, without its scheme,
        // is looked up.
        submit(a, "look at http://malware.example.com/download now");
        assertEquals("malware.example.com/download", a.tvURL.getText().toString());
        assertEquals("Phishing page", a.tvType.getText().toString());
        assertEquals(a.getString(R.string.malicious_link), a.tvStatus.getText().toString());
        assertEquals(Color.RED, a.tvStatus.getCurrentTextColor());
        assertEquals(View.VISIBLE, a.linearLayoutURL.getVisibility());

        // Any edit hides both result layouts at once, with no new submit.
        a.etURL.setText("http://bad.example.org");
        assertEquals(View.INVISIBLE, a.linearLayoutURL.getVisibility());
        assertEquals(View.INVISIBLE, a.linearLayoutStatus.getVisibility());

        submit(a, "go to http://fine.example.net/about now");
        assertEquals(a.getString(R.string.link_not_found), a.tvStatus.getText().toString());
        assertEquals(normal, a.tvStatus.getCurrentTextColor());
    }

    /** An unlisted URL shows the extracted URL, unknown and link_not_found. */
    @Test
    public void urlNotListedShowsUnknown() throws Exception {
        URLScanActivity a = submit("try https://fine.example.net/page please");
        assertEquals("fine.example.net/page", a.tvURL.getText().toString());
        assertEquals(a.getString(R.string.unknown), a.tvType.getText().toString());
        assertEquals(a.getString(R.string.link_not_found), a.tvStatus.getText().toString());
        assertEquals(View.VISIBLE, a.linearLayoutStatus.getVisibility());
    }

    /** extractUrl takes the first http(s) word without its scheme and keeps scheme-less input whole. */
    @Test
    public void extractUrlTakesFirstHttpWord() {
        assertEquals("bad.example.org", URLScanActivity.extractUrl("bad.example.org"));
        assertEquals("bad.example.org", URLScanActivity.extractUrl("https://bad.example.org"));
        // Of two links the first wins, cut at the following space.
        assertEquals("a.example/x", URLScanActivity.extractUrl("see http://a.example/x and http://b.example"));
    }

    /** Service down, failing or silent: both jobs end, the URL scan shows its errors and drops the dialog, also when
     * the screen is left while it waits. */
    @Test
    public void failingServiceEndsBothJobs() throws Exception {
        // With no service listening, the malware scan must still end, only without the red row,
        // and the URL scan must show its error texts.
        TestSupport.stopMalwareService();
        AppDatabase.init(ctx);
        store("First", MALWARE + "||" + SMS);
        assertFalse(scan(launch()).contains(row("First", R.color.redLine)));
        URLScanActivity a = submit("http://bad.example.org");
        assertEquals(a.getString(R.string.error_while_scanning), a.tvStatus.getText().toString());
        assertEquals(a.getString(R.string.check_your_internet), a.tvType.getText().toString());
        assertEquals(View.VISIBLE, a.linearLayoutStatus.getVisibility());

        // Binds the port that keeper.api.url names, which is where the app sends its requests, so
        // the app reaches these broken servers.
        InetSocketAddress service = new InetSocketAddress("127.0.0.1",
                URI.create(System.getProperty("keeper.api.url")).getPort());
        HttpServer broken = HttpServer.create(service, 0);
        broken.createContext("/", ex -> {
            // A length of -1 sends the 500 status with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        broken.start();
        try {
            assertFalse(scan(launch()).contains(row("First", R.color.redLine)));
            a = submit("http://bad.example.org");
            assertEquals(a.getString(R.string.error_while_scanning), a.tvStatus.getText().toString());
            assertEquals(View.VISIBLE, a.linearLayoutStatus.getVisibility());
        } finally {
            broken.stop(0);
        }

        HttpServer silent = HttpServer.create(service, 0);
        // The handler never answers, so the request stays open until something cancels it.
        silent.createContext("/", ex -> { });
        silent.start();
        try {
            ActivityController<URLScanActivity> c = Robolectric.buildActivity(URLScanActivity.class).setup();
            c.get().etURL.setText("http://bad.example.org");
            c.get().btnSubmitURL.performClick();
            // Runs the click's main-thread work, so the request is in flight and the dialog is up.
            shadowOf(Looper.getMainLooper()).idle();
            // Tearing the screen down while the call waits must dismiss the dialog and cancel the
            // call, as the next two checks show.
            c.pause().stop().destroy();
            assertFalse(c.get().progressDialog.isShowing());
            assertTrue(c.get().call.isCanceled());
        } finally {
            silent.stop(0);
        }
    }

    /**
     * Registers a package in the shadow PackageManager with the given requested permissions; an
     * empty varargs array means the package requests no permissions.
     */
    private void install(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.requestedPermissions = permissions;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    private void store(String name, String hashed) {
        // The second argument is the package and its permissions joined by "||", hashed with SHA3;
        // for example, MALWARE + "||" + SMS gives a malware verdict, and the name is the row text.
        AppDatabase.insertApp(new AppInfo(name, name, HashUtil.sha3Hex(hashed), 0, ""));
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps imgScan and returns the rows of the ScanResultActivity that the scan opens. */
    private List<String> scan(MainActivity main) throws Exception {
        // Idles first so MainActivity's pending setup work has run before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.imgScan).performClick();
        // The main looper stays busy for a while, so a scan that does not wait for its verdicts ends without them.
        Thread.sleep(1000);
        Intent[] next = new Intent[1];
        // The array lets the lambda pass out the intent it finds. getNextStartedActivity removes
        // the intent it returns, so the first non-null result must be kept.
        TestSupport.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ScanResultActivity.class.getName(), next[0].getComponent().getClassName());
        RecyclerView rv = Robolectric.buildActivity(ScanResultActivity.class, next[0]).setup().get()
                .findViewById(R.id.rcvScanResult);
        // Robolectric lays nothing out by itself, so the list is measured 1000 px wide with a
        // height spec of 0, which is UNSPECIFIED, and then laid out; every row then becomes a
        // child to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // Each row's background must be a ColorDrawable; any other drawable fails this cast.
            rows.add(((TextView) r.findViewById(R.id.tvResultName)).getText() + " "
                    + ((ColorDrawable) r.getBackground()).getColor());
        }
        return rows;
    }

    private String row(String name, int color) {
        // Resolves the colour resource to its ARGB int so it compares with ColorDrawable.getColor.
        return name + " " + ContextCompat.getColor(ctx, color);
    }

    /** Types text into a (fresh) URLScanActivity, submits it and waits for the progress dialog to go. */
    private URLScanActivity submit(String text) throws Exception {
        return submit(Robolectric.buildActivity(URLScanActivity.class).setup().get(), text);
    }

    private URLScanActivity submit(URLScanActivity a, String text) throws Exception {
        a.etURL.setText(text);
        // Idles after setText so the work the edit triggers has run before the click.
        shadowOf(Looper.getMainLooper()).idle();
        a.btnSubmitURL.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog closing marks the end of the scan, whether it found the link, missed it or
        // failed.
        TestSupport.idleUntil(() -> !a.progressDialog.isShowing());
        return a;
    }
}
