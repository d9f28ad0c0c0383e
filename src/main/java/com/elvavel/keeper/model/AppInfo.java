/*
 * Holds one app's data for the scans, the stored inventory and the list adapters, with public
 * fields and getter and setter pairs over the same values. The no-arg constructor lets JSON
 * readers such as Gson rebuild an object, and the five-argument constructor leaves backgroundRes
 * at 0, which ScanResultAdapter reads as no row colour.
 */
package com.elvavel.keeper.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app as the scans see it. summary holds the app's SHA3-224 hash, resultMessage its
 * requested permissions as "||A||B", and backgroundRes the colour of its scan-result row.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public int iconRes;
    public String resultMessage;
    /**
     * Both lists start empty rather than null, so grouping can add matched permissions and
     * adapters can join them without null checks.
     */
    public List<String> dangerousPermissions = new ArrayList<>();
    public List<String> permissions = new ArrayList<>();
    private String summary;
    private int backgroundRes;

    public AppInfo() {
    }

    public AppInfo(String appName, String packageName, String summary, int iconRes, String resultMessage) {
        this.appName = appName;
        this.packageName = packageName;
        this.summary = summary;
        this.iconRes = iconRes;
        this.resultMessage = resultMessage;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }
}
