/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A player
 * is a renderer and a device, so this plays no sound: it keeps only what the app calls.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A media file, such as an audio track.
 */
public class ProgressiveMediaSource implements MediaSource {
    public final Uri uri;
    public final Object tag;

    private ProgressiveMediaSource(Uri uri, Object tag) {
        this.uri = uri;
        this.tag = tag;
    }

    public static class Factory {
        private Object tag;

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
        }

        public Factory setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, tag);
        }
    }
}
