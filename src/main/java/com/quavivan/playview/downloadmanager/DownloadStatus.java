/*
 * Mutable holder that DownloadTask.getDownloadStatus fills with a link's status, progress and
 * size.
 */
package com.quavivan.playview.downloadmanager;

public class DownloadStatus {
    public String statusName = "";
    public int statusCode = 0;
    public int downloadProgress = 0;
    public int fileSizeInMB = 0;
    public Boolean isThreadRunning = false;
}
