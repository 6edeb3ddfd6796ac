/*
 * Stand-in for PRDownloader (com.downloader), which no registry here serves: a small working
 * replacement with only the members this app calls.
 */
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
