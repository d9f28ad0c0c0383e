/*
 * Covers the start path: the splash screen, then the first-launch ConfirmationActivity with its
 * privacy notice, storage-permission and first-scan pages, then MainActivity. It also covers the
 * Help, Contact and Wi-Fi security screens reached from MainActivity. The package-visible static
 * helpers are also used by RamBoosterTest through a static import. Each action idles the main
 * looper and then takes the next intent the shadow activity recorded. The target activity is not
 * started by that, so a test builds it from the intent itself. Tests that create MainActivity end
 * by waiting for its inventory task so it does not outlive the test.
 */
package com.elvavel.keeper;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvavel.privacypolice.PreferencesActivity;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** Start and onboarding, Help, Contact and Wi-Fi security, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test has a new application, so AppDatabase must drop the context kept from the
        // previous one.
        TestSupport.resetAppDatabase();
    }

    static MainActivity main() {
        return buildActivity(MainActivity.class).setup().get();
    }

    private static ConfirmationActivity confirm() {
        return buildActivity(ConfirmationActivity.class).setup().get();
    }

    static Intent next(Activity a) {
        // Idles first so that posted clicks, handlers and startActivity calls have run.
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // once.
        shadowOf(getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    static Intent drawer(MainActivity m, int id) {
        NavigationView nav = m.findViewById(R.id.nav_view);
        // Calls the selection listener directly rather than opening the drawer and clicking the
        // item.
        m.onNavigationItemSelected(nav.getMenu().findItem(id));
        return next(m);
    }

    static void opens(Class<?> cls, Intent i) {
        // Checks only the target class of an explicit intent; an implicit intent has no component,
        // so getComponent gives null and the call throws.
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    /** Lets MainActivity's inventory scan end before the test does. */
    static void awaitScan(MainActivity m) throws InterruptedException {
        TestSupport.idleUntil(() -> m.scanTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Taps the permission button and checks that read and write storage were asked for together.
     * It then plays the system's answer: for a grant, it first grants both in the shadow
     * application so later permission checks see them, then delivers the same result code for
     * both.
     */
    private static PermissionsRequest answerStorage(ConfirmationActivity c, int grant) {
        tap(c, R.id.btnPermission1);
        PermissionsRequest r = shadowOf(c).getLastRequestedPermission();
        assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                Arrays.asList(r.requestedPermissions));
        if (grant == PERMISSION_GRANTED) {
            shadowOf(c.getApplication()).grantPermissions(r.requestedPermissions);
        }
        c.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[] {grant, grant});
        shadowOf(getMainLooper()).idle();
        return r;
    }

    /** The launcher fades out over 2.2 s, then opens ConfirmationActivity and finishes. */
    @Test
    public void splashOpensConfirmation() {
        var app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        opens(SplashScreenActivity.class, launch);
        Activity splash = buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Three seconds of the looper's fake clock cover the 2.2 s fade, so the delayed start has
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        opens(ConfirmationActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /** First launch: privacy notice, Agree, storage granted, first scan, then MainActivity. */
    @Test
    public void firstLaunchOnboardsToMain() {
        ConfirmationActivity c = confirm();
        ViewPager pager = c.findViewById(R.id.viewPager);
        LinearLayout notice = c.findViewById(R.id.confirmationLayout);
        // Only the notice's child count and its first three views, welcome title, info text and
        // first policy paragraph, are checked.
        assertEquals(61, notice.getChildCount());
        assertEquals(c.getString(R.string.welcome_to_keeper), text(notice.getChildAt(0)));
        assertEquals(c.getString(R.string.pp_info_text), text(notice.getChildAt(1)));
        assertEquals(c.getString(R.string.privacy_policy1), text(notice.getChildAt(2)));
        tap(c, R.id.btnAgree);
        // Agree moves the pager from the notice page to the storage page.
        assertEquals(1, pager.getCurrentItem());
        PermissionsRequest r = answerStorage(c, PERMISSION_GRANTED);
        assertEquals(2, pager.getCurrentItem());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The answer must not cause a second permission request.
        assertSame(r, shadowOf(c).getLastRequestedPermission());
        opens(MainActivity.class, tap(c, R.id.btnFirstScan));
        assertTrue(c.isFinishing());
    }

    /** A denied storage answer shows the toast and still moves on to the first-scan page. */
    @Test
    public void deniedStorageStillMovesOn() {
        ConfirmationActivity c = confirm();
        tap(c, R.id.btnAgree);
        answerStorage(c, PERMISSION_DENIED);
        assertEquals(c.getString(R.string.storage_permission_not_granted),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewPager) c.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** Only the first launch onboards; a later one goes straight to MainActivity. */
    @Test
    public void laterLaunchGoesStraightToMain() {
        ConfirmationActivity first = confirm();
        // The first ConfirmationActivity starts nothing and stays open on its pages; a second one
        // built in the same test forwards to MainActivity at once and finishes.
        assertNull(next(first));
        assertFalse(first.isFinishing());
        ConfirmationActivity later = confirm();
        opens(MainActivity.class, next(later));
        assertTrue(later.isFinishing());
    }

    /** The drawer's Help item opens HelpActivity with eleven titled texts. */
    @Test
    public void helpShowsElevenTitledTexts() throws Exception {
        MainActivity m = main();
        Intent i = drawer(m, R.id.nav_help);
        opens(HelpActivity.class, i);
        Activity h = buildActivity(HelpActivity.class, i).setup().get();
        LinearLayout l = h.findViewById(R.id.helpLayout);
        // Eleven titled texts make 22 non-empty views, with the eleventh text last.
        assertEquals(22, l.getChildCount());
        for (int n = 0; n < 22; n++) {
            assertFalse(text(l.getChildAt(n)).isEmpty());
        }
        assertEquals(h.getString(R.string.help_text11), text(l.getChildAt(21)));
        awaitScan(m);
    }

    /** The drawer's Contact item opens ContactActivity, whose privacy-policy link responds. */
    @Test
    public void contactLinkResponds() throws Exception {
        MainActivity m = main();
        Intent i = drawer(m, R.id.nav_contact);
        opens(ContactActivity.class, i);
        Activity ca = buildActivity(ContactActivity.class, i).setup().get();
        TextView tv = ca.findViewById(R.id.tvPrivacyPolicy);
        // Legacy text metrics can't aim a touch at the link; a D-pad reaches and presses it.
        for (int k : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            tv.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k));
        }
        Intent view = next(ca);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The key presses must turn into a VIEW intent for the privacy-policy page.
        assertEquals("https://example.com/privacy", view.getDataString());
        awaitScan(m);
    }

    /** The Wi-Fi card and drawer item open PreferencesActivity, where a changed setting is kept. */
    @Test
    public void wifiSettingIsKept() throws Exception {
        MainActivity m = main();
        Intent i = tap(m, R.id.cvWifiSecurity);
        opens(PreferencesActivity.class, i);
        opens(PreferencesActivity.class, drawer(m, R.id.nav_wifi_sec));
        var pc = buildActivity(PreferencesActivity.class, i).setup();
        // Clicking list item 1 must turn only_known_networks on in the default shared preferences,
        // which the next line reads through MainActivity's context.
        shadowOf(pc.get().getListView()).performItemClick(1);
        String key = "only_known_networks";
        assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getBoolean(key, false));
        // recreate builds a new activity, so the checked state below comes from the stored
        // preference, not from the old view.
        pc.recreate();
        assertTrue(((CheckBoxPreference) pc.get().findPreference(key)).isChecked());
        awaitScan(m);
    }
}
