/*
 * Stand-in for PRDownloader (com.downloader), which no registry here serves: a small working
 * replacement with only the members this app calls.
 */
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

/**
 * Starts downloads, each an HTTP GET on its own background thread, and cancels them. Keeps no
 * database, so cleanUp has nothing to remove.
 */
public class PRDownloader {
    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static void cleanUp(int days) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Stops every running download; each reports onCancel.
     */
    public static void cancelAll() {
        DownloadRequest.cancelAll();
    }
}
