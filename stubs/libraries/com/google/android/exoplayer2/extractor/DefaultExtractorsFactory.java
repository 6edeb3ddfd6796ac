/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A player
 * is a renderer and a device, so this plays no sound: it keeps only what the app calls.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
    private boolean constantBitrateSeekingEnabled;

    public DefaultExtractorsFactory setConstantBitrateSeekingEnabled(boolean constantBitrateSeekingEnabled) {
        this.constantBitrateSeekingEnabled = constantBitrateSeekingEnabled;
        return this;
    }
}
