/*
 * Drives the RAM booster end to end under Robolectric. First, MainActivity's drawer item and its
 * RAM card must both lead to RAMBoosterActivity. Then the test gives the shadow ActivityManager
 * fixed memory figures and two running processes, taps the booster card, and pumps the main looper
 * until the rocket animation has run and the result card shows. KillRecorder replaces the
 * ActivityManager shadow for the whole class, so every killed package lands in one static list
 * that setUp empties before each test.
 */
package com.elvavel.keeper;

import static com.elvavel.keeper.StartJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The RAM booster, from MainActivity to the result card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RamBoosterTest.KillRecorder.class)
public class RamBoosterTest {

    /** Records every package killed; the stock shadow keeps only the last. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Static so the test can read it without reaching the shadow instance; it lasts across
         * tests, which is why setUp clears it.
         */
        static final List<String> killed = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String pkg) {
            killed.add(pkg);
        }
    }

    private static RunningAppProcessInfo process(String pkg, String suffix) {
        // Builds an entry whose process name is the package plus the suffix, with pid 100 and the
        // package as its only package. The ":sync" process below is expected to be killed as
        // "com.example.game", so kills go by package, not process name.
        return new RunningAppProcessInfo(pkg + suffix, 100, new String[] {pkg});
    }

    @Before
    public void setUp() throws Exception {
        // Each test runs with a new application, so AppDatabase must drop the context kept from
        // the previous one.
        TestSupport.resetAppDatabase();
        KillRecorder.killed.clear();
    }

    /** Drawer item and RAM card open the booster; a tap cleans the processes, shows RAM figures. */
    @Test
    public void boostCleansProcessesAndShowsRam() throws Exception {
        MainActivity m = main();
        opens(RAMBoosterActivity.class, drawer(m, R.id.nav_ram_booster));
        Intent i = tap(m, R.id.cvRamBooster);
        opens(RAMBoosterActivity.class, i);
        awaitScan(m);

        var am = shadowOf(m.getSystemService(ActivityManager.class));
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.availMem = 3L << 29; // 1.5 GB
        mem.totalMem = 4L << 30;
        am.setMemoryInfo(mem);
        am.setProcesses(Arrays.asList(process("com.example.mail", ""),
                process("com.example.game", ":sync")));

        RAMBoosterActivity r = buildActivity(RAMBoosterActivity.class, i).setup().get();
        View card = r.findViewById(R.id.cvRamBooster);
        View result = r.findViewById(R.id.cvBoostResult);
        card.performClick();
        // The card stops being clickable as soon as it is tapped, so a second tap can't start
        // another boost while this one runs.
        assertFalse(card.isClickable());
        // Waits first for the animation to start, then for the result card; by the time the card
        // shows, the animation must have stopped.
        TestSupport.idleUntil(() -> r.rocketAnimation.isRunning());
        // The paused main looper runs pending view animations to their end when idled.
        TestSupport.idleUntil(() -> result.getVisibility() == View.VISIBLE);
        assertFalse(r.rocketAnimation.isRunning());
        // Both packages are killed, in the order setProcesses listed them.
        assertEquals(Arrays.asList("com.example.mail", "com.example.game"), KillRecorder.killed);
        // 3L << 29 bytes is 1.5 × 2^30 and 4L << 30 is 4 × 2^30, so the expected texts use 2^30
        // bytes as one unit: 2.5 used, and 1.5 available of 4.0.
        String used = String.format(r.getString(R.string.used), 4.0 - 1.5);
        assertEquals(used, text(r.findViewById(R.id.tvRamResult)));
        String values = String.format(r.getString(R.string.available), 1.5, 4.0);
        assertEquals(values, text(r.findViewById(R.id.tvRamValues)));
    }
}
