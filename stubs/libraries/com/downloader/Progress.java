/*
 * Stand-in for PRDownloader (com.downloader), which no registry here serves: a small working
 * replacement with only the members this app calls.
 */
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
