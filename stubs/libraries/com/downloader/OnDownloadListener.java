/*
 * Stand-in for PRDownloader (com.downloader), which no registry here serves: a small working
 * replacement with only the members this app calls.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
