/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A player
 * is a renderer and a device, so this plays no sound: it keeps only what the app calls.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final int SELECTION_FLAG_DEFAULT = 1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
