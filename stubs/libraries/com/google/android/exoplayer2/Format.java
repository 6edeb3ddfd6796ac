/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A player
 * is a renderer and a device, so this plays no sound: it keeps only what the app calls.
 */
package com.google.android.exoplayer2;

public class Format {
    public final String id;
    public final String sampleMimeType;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String sampleMimeType, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format(id, sampleMimeType, selectionFlags, language);
    }
}
