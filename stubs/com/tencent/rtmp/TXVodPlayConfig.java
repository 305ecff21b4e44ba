package com.tencent.rtmp;

/** Stand-in for the Tencent VOD player config (kept; the stand-in player caches nothing). */
public class TXVodPlayConfig {
    private int maxCacheItems;
    private String cacheFolderPath;

    public void setMaxCacheItems(int maxCacheItems) {
        this.maxCacheItems = maxCacheItems;
    }

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }
}
