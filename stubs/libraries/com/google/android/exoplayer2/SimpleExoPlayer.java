/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A player
 * is a renderer and a device, so this plays no sound: it keeps only what the app calls.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps a position that runs on while playWhenReady is set. With a text output and a TTML source,
 * it hands the output the captions that span the position each time that set changes, checking
 * every 100 ms on the main thread.
 */
public class SimpleExoPlayer {
    private static final long CUE_CHECK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TextOutput> textOutputs = new ArrayList<>();
    private final List<long[]> captionTimes = new ArrayList<>();
    private final List<String> captionTexts = new ArrayList<>();
    private List<String> shownCaptions = new ArrayList<>();
    private boolean playWhenReady;
    private long position;
    private long playingSince;
    private float volume = 1;
    private boolean released;

    private final Runnable cueCheck = new Runnable() {
        @Override
        public void run() {
            if (released) {
                return;
            }
            updateCues();
            handler.postDelayed(this, CUE_CHECK_MS);
        }
    };

    public void prepare(MediaSource mediaSource) {
        readCaptions(mediaSource);
        handler.post(cueCheck);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        position = getCurrentPosition();
        playingSince = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public synchronized long getCurrentPosition() {
        // The position grows without bound while playWhenReady is set, since this stub knows no
        // media duration; real ExoPlayer stops at the end of the media.
        return playWhenReady ? position + SystemClock.elapsedRealtime() - playingSince : position;
    }

    public synchronized void seekTo(long positionMs) {
        position = positionMs;
        playingSince = SystemClock.elapsedRealtime();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void release() {
        released = true;
        setPlayWhenReady(false);
        handler.removeCallbacks(cueCheck);
    }

    private void updateCues() {
        long now = getCurrentPosition();
        List<String> current = new ArrayList<>();
        for (int i = 0; i < captionTimes.size(); i++) {
            if (captionTimes.get(i)[0] <= now && now < captionTimes.get(i)[1]) {
                current.add(captionTexts.get(i));
            }
        }
        if (current.equals(shownCaptions)) {
            return;
        }
        shownCaptions = current;
        List<Cue> cues = new ArrayList<>();
        for (String text : current) {
            cues.add(new Cue(text));
        }
        for (TextOutput output : textOutputs) {
            output.onCues(cues);
        }
    }

    private void readCaptions(MediaSource source) {
        if (source instanceof MergingMediaSource) {
            for (MediaSource child : ((MergingMediaSource) source).sources) {
                readCaptions(child);
            }
        } else if (source instanceof SingleSampleMediaSource
                && MimeTypes.APPLICATION_TTML.equals(((SingleSampleMediaSource) source).format.sampleMimeType)) {
            try (InputStream in = new FileInputStream(((SingleSampleMediaSource) source).uri.getPath())) {
                readTtml(in);
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                Log.w("ExoPlayerStandIn", "Unreadable TTML", e);
            }
        }
    }

    /**
     * Reads each p element's begin, end and text; a br element becomes a line break.
     */
    private void readTtml(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        StringBuilder text = null;
        long[] times = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("p")) {
                // Reads only begin and end, so a p timed with dur, or one taking its times from a
                // parent element, makes the whole file unreadable here, while ExoPlayer accepts
                // both.
                times = new long[]{parseTime(parser.getAttributeValue(null, "begin")), parseTime(parser.getAttributeValue(null, "end"))};
                text = new StringBuilder();
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("br") && text != null) {
                text.append('\n');
            } else if (event == XmlPullParser.TEXT && text != null) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("p")) {
                captionTimes.add(times);
                captionTexts.add(text.toString().trim());
                text = null;
            }
        }
    }

    /**
     * Clock time (hh:mm:ss or hh:mm:ss.fff) or an offset in s or ms, in milliseconds.
     */
    static long parseTime(String time) {
        // Takes only ms, s and clock-time values; ExoPlayer's TTML decoder also reads h, m, f and
        // t offsets, while here such a value throws and readCaptions drops the whole file.
        if (time.endsWith("ms")) {
            return (long) Double.parseDouble(time.substring(0, time.length() - 2));
        } else if (time.endsWith("s")) {
            return (long) (Double.parseDouble(time.substring(0, time.length() - 1)) * 1000);
        }
        String[] parts = time.split(":");
        return (long) ((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
    }
}
