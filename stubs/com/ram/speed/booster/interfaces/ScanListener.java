// Stand-in for the RAM booster library's ScanListener: told when a memory scan starts and ends.
package com.ram.speed.booster.interfaces;

import com.ram.speed.booster.utils.ProcessInfo;

import java.util.List;

/** Scan callbacks; both run on the booster's background thread. RAM figures are in GB. */
public interface ScanListener {
    void onStarted();

    void onFinished(double availableRam, double totalRam, List<ProcessInfo> appsToClean);
}
