package com.solvito.tiku.json;

/**
 * The stored record of a live-class recording download.
 */
public class LiveVod {
    /**
     * Empty strings, never null, mark a vodId that has no stored row.
     */
    public String status = "";
    public String localPath = "";
}
