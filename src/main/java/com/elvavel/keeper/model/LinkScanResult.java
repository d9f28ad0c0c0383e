/*
 * Plain holder of three public fields, which this class neither sets nor checks.
 */
package com.elvavel.keeper.model;

/**
 * The malware service's answer for a URL; status "found" marks a known malicious link.
 */
public class LinkScanResult {
    public String status;
    public String url;
    public String description;
}
