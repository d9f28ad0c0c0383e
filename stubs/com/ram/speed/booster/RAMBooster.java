// Stand-in for the RAM booster library's RAMBooster: scans and frees memory through ActivityManager.
package com.ram.speed.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ram.speed.booster.interfaces.CleanListener;
import com.ram.speed.booster.interfaces.ScanListener;
import com.ram.speed.booster.utils.ProcessInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads free/total memory, lists running app processes and kills background ones.
 * Each startScan/startClean runs on a new thread, and the listeners are called on that thread.
 */
public class RAMBooster {
    private static final String TAG = "RAMBooster";
    private static final double GB = 1024d * 1024d * 1024d;

    private final Context context;
    private volatile boolean debug;
    private volatile ScanListener scanListener;
    private volatile CleanListener cleanListener;
    /** Packages of the processes found by the last scan; null before any scan. */
    private volatile Set<String> scannedPackages;

    public RAMBooster(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public void setCleanListener(CleanListener listener) {
        this.cleanListener = listener;
    }

    /** Scans on a background thread; system apps are listed only if {@code includeSystemApps}. */
    public void startScan(boolean includeSystemApps) {
        start("RAMBooster-scan", () -> {
            ScanListener listener = scanListener;
            if (listener != null) {
                listener.onStarted();
            }
            List<ProcessInfo> found = new ArrayList<>();
            scannedPackages = collect(includeSystemApps, found);
            ActivityManager.MemoryInfo info = memory();
            log("Scan found " + found.size() + " processes");
            if (listener != null) {
                listener.onFinished(info.availMem / GB, info.totalMem / GB, found);
            }
        });
    }

    /** Kills the background processes of the last scan (or of a fresh scan without system apps). */
    public void startClean() {
        start("RAMBooster-clean", () -> {
            CleanListener listener = cleanListener;
            if (listener != null) {
                listener.onStarted();
            }
            Set<String> packages = scannedPackages;
            if (packages == null) {
                packages = collect(false, new ArrayList<>());
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (String pkg : packages) {
                try {
                    am.killBackgroundProcesses(pkg);
                    log("Killed background processes of " + pkg);
                } catch (SecurityException e) {
                    log("Not allowed to kill " + pkg + ": " + e.getMessage());
                }
            }
            ActivityManager.MemoryInfo info = memory();
            if (listener != null) {
                listener.onFinished(info.availMem / GB, info.totalMem / GB);
            }
        });
    }

    private void start(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }

    private ActivityManager.MemoryInfo memory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        log("Memory: available " + info.availMem + " of " + info.totalMem + " bytes");
        return info;
    }

    /** Fills {@code out} with the running processes to clean and returns their packages. */
    private Set<String> collect(boolean includeSystemApps, List<ProcessInfo> out) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        Set<String> packages = new LinkedHashSet<>();
        if (running == null) {
            return packages;
        }
        String own = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : running) {
            String name = process.processName;
            List<String> pkgs = process.pkgList != null && process.pkgList.length > 0
                    ? Arrays.asList(process.pkgList)
                    : name != null ? List.of(name.split(":")[0]) : List.of();
            if (pkgs.isEmpty() || pkgs.contains(own) || (!includeSystemApps && isSystem(pkgs))) {
                continue;
            }
            out.add(new ProcessInfo(name));
            packages.addAll(pkgs);
            log("Found process " + name + " " + pkgs);
        }
        return packages;
    }

    private boolean isSystem(List<String> packages) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : packages) {
            try {
                if ((pm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Unknown to the package manager: not a system app.
            }
        }
        return false;
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
