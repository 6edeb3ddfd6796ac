/*
 * Mutable holder for three Android Uri values, one each for the audio subtitle, text subtitle and
 * audio description tracks of a show, set and read only through plain accessors.
 */
package pl.talmerix.am.mobile.model;

import android.net.Uri;

public class ShowPackage {
    private Uri audioSubtitleUri;
    private Uri txtSubtitleUri;
    private Uri audioAudiodescrUri;

    public ShowPackage() {
    }

    public Uri getAudioSubtitleUri() {
        return audioSubtitleUri;
    }

    public Uri getTxtSubtitleUri() {
        return txtSubtitleUri;
    }

    public Uri getAudioAudiodescrUri() {
        return audioAudiodescrUri;
    }

    public void setAudioSubtitleUri(Uri audioSubtitleUri) {
        this.audioSubtitleUri = audioSubtitleUri;
    }

    public void setTxtSubtitleUri(Uri txtSubtitleUri) {
        this.txtSubtitleUri = txtSubtitleUri;
    }

    public void setAudioAudiodescrUri(Uri audioAudiodescrUri) {
        this.audioAudiodescrUri = audioAudiodescrUri;
    }
}
