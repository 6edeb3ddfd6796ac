/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A player
 * is a renderer and a device, so this plays no sound: it keeps only what the app calls.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A file read as one sample of the given format, such as a TTML captions file.
 */
public class SingleSampleMediaSource implements MediaSource {
    public final Uri uri;
    public final Format format;
    public final long durationUs;
    public final Object tag;

    private SingleSampleMediaSource(Uri uri, Format format, long durationUs, Object tag) {
        this.uri = uri;
        this.format = format;
        this.durationUs = durationUs;
        this.tag = tag;
    }

    public static class Factory {
        private Object tag;

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public Factory setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource(uri, format, durationUs, tag);
        }
    }
}
