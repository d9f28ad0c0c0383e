// Stand-in for the RAM booster library's CleanListener: told when a clean starts and ends.
package com.ram.speed.booster.interfaces;

/** Clean callbacks; both run on the booster's background thread. RAM figures are in GB. */
public interface CleanListener {
    void onStarted();

    void onFinished(double availableRam, double totalRam);
}
