// Stand-in for the RAM booster library's ProcessInfo: one running process found by a scan.
package com.ram.speed.booster.utils;

/** A running app process that a clean would stop. */
public class ProcessInfo {
    private final String processName;

    public ProcessInfo(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }
}
