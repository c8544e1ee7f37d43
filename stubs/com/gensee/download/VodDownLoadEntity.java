/*
 * Stand-in for the live-class SDK's download entry: one recording in the downloader's list.
 */
package com.gensee.download;

public class VodDownLoadEntity {
    String downLoadId;
    int nStatus;
    int nPercent;
    long nLength;

    public int getnStatus() {
        return nStatus;
    }

    public String getVodSubject() {
        return downLoadId;
    }

    public int getnPercent() {
        return nPercent;
    }

    public String getDownLoadId() {
        return downLoadId;
    }

    public long getnLength() {
        return nLength;
    }

    public String getNickName() {
        return downLoadId;
    }
}
