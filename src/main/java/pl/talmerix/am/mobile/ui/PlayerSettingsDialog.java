/*
 * Edits caption size, the AD/CC audio balance and three toggles: caption text, caption audio and
 * AD audio. Controls start from stored PlayerSettings. Every change reads settings again,
 * overwrites these five fields, writes them back and calls PlayerActivity.updatePlayerSettings, so
 * edits apply at once with no confirm step. Toggle state lives in three boolean fields, which the
 * setDisabled methods keep in step with each button's colour and accessibility description.
 */
package pl.talmerix.am.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.PlayerSettings;
import pl.talmerix.am.mobile.utils.UIUtils;

public class PlayerSettingsDialog extends DialogFragment {

    private SeekBar captionsSizeBar;
    private SeekBar volumeBalansBar;

    private TextView adAudioBtn;
    private TextView ccTxtBtn;
    private TextView ccAudioBtn;

    /**
     * Each flag is true when its feature is off. It mirrors the matching button's look.
     */
    private boolean ccTxtDisabled = false;
    private boolean ccAudioDisabled = false;
    private boolean adAudioDisabled = false;

    private Typeface imgFont;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        imgFont = Typeface.createFromAsset(getActivity().getAssets(), "fa-solid-900.ttf");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_player_settings, null);

        builder.setView(dialogView)
                .setTitle(R.string.settings_title)
                .setNegativeButton(R.string.settings_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                });

        captionsSizeBar = (SeekBar) dialogView.findViewById(R.id.captionsSizeBar);
        volumeBalansBar = (SeekBar) dialogView.findViewById(R.id.volumeBalanceBar);

        adAudioBtn = (TextView) dialogView.findViewById(R.id.filmAdAudio);
        ccAudioBtn = (TextView) dialogView.findViewById(R.id.filmCcAudio);
        ccTxtBtn = (TextView) dialogView.findViewById(R.id.filmCcTxt);

        adAudioBtn.setTypeface(imgFont);
        ccAudioBtn.setTypeface(imgFont);
        ccTxtBtn.setTypeface(imgFont);

        ((TextView) dialogView.findViewById(R.id.ad_balance_img)).setTypeface(imgFont);
        ((TextView) dialogView.findViewById(R.id.cc_balance_img)).setTypeface(imgFont);
        ((TextView) dialogView.findViewById(R.id.zoom_in_img)).setTypeface(imgFont);
        ((TextView) dialogView.findViewById(R.id.zoom_out_img)).setTypeface(imgFont);

        // A 0–100 range lets progress / 100f map straight onto the 0.0–1.0 values stored in
        // settings.
        volumeBalansBar.setMax(100);
        captionsSizeBar.setMax(100);

        volumeBalansBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
        volumeBalansBar.getThumb().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
        captionsSizeBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
        captionsSizeBar.getThumb().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);

        // Values are loaded before any listener is attached, so setting the initial progress does
        // not trigger updateChanges and a save.
        readSettings();

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(ccAudioBtn)) {
                    setDisabledCcAudio(!ccAudioDisabled);
                    // The new description is announced after the toggle, because
                    // setDisabledCcAudio has already swapped it to the new state.
                    UIUtils.announceTB(getActivity(), ccAudioBtn.getContentDescription().toString());
                } else if (v.equals(ccTxtBtn)) {
                    setDisabledCcTxt(!ccTxtDisabled);
                    UIUtils.announceTB(getActivity(), ccTxtBtn.getContentDescription().toString());
                } else if (v.equals(adAudioBtn)) {
                    setDisabledAdAudio(!adAudioDisabled);
                    UIUtils.announceTB(getActivity(), adAudioBtn.getContentDescription().toString());
                }
                // Every click saves. The flags were updated just above, so the saved values match
                // the buttons.
                updateChanges();
            }
        };

        adAudioBtn.setOnClickListener(buttonClickListener);
        ccAudioBtn.setOnClickListener(buttonClickListener);
        ccTxtBtn.setOnClickListener(buttonClickListener);

        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so the step buttons' programmatic setProgress calls also
                // save.
                updateChanges();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        captionsSizeBar.setOnSeekBarChangeListener(seekBarChangeListener);
        volumeBalansBar.setOnSeekBarChangeListener(seekBarChangeListener);
        dialogView.findViewById(R.id.ad_balance_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the balance by one step out of 100. SeekBar clamps the value, so taps at 0
                // or 100 change nothing.
                volumeBalansBar.setProgress(volumeBalansBar.getProgress() - 1);
            }
        });
        dialogView.findViewById(R.id.cc_balance_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeBalansBar.setProgress(volumeBalansBar.getProgress() + 1);
            }
        });
        dialogView.findViewById(R.id.zoom_out_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes caption size by one step. At scale 0.5, PlayerActivity shows the base
                // font size.
                captionsSizeBar.setProgress(captionsSizeBar.getProgress() - 1);
            }
        });
        dialogView.findViewById(R.id.zoom_in_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captionsSizeBar.setProgress(captionsSizeBar.getProgress() + 1);
            }
        });

        final AlertDialog ret = builder.create();
        ret.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ret.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.accent));
                ret.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.accent));
            }
        });
        return ret;
    }

    /**
     * Settings are re-read so that fields this dialog does not own, such as the delay, survive the
     * write.
     */
    private void updateChanges() {
        PlayerSettings settings = PlayerSettings.readSettings(getActivity());
        // Progress 50 becomes a balance of 0.5.
        settings.setAdCcBalance(volumeBalansBar.getProgress() / 100f);
        settings.setCaptionsScale(captionsSizeBar.getProgress() / 100f);
        settings.setDisableCc(ccTxtDisabled);
        settings.setMuteCc(ccAudioDisabled);
        settings.setMuteAd(adAudioDisabled);
        PlayerActivity activity = (PlayerActivity) getActivity();
        PlayerSettings.writeSettings(activity, settings);
        activity.updatePlayerSettings(settings);
    }

    private void readSettings() {
        PlayerSettings settings = PlayerSettings.readSettings(getActivity());
        // The cast truncates, so a stored 0.337 shows as 33.
        volumeBalansBar.setProgress((int) (settings.getAdCcBalance() * 100));
        captionsSizeBar.setProgress((int) (settings.getCaptionsScale() * 100));

        setDisabledCcTxt(settings.isDisableCc());
        setDisabledCcAudio(settings.isMuteCc());
        setDisabledAdAudio(settings.isMuteAd());
    }

    /**
     * Enabled means the active colour and the "on" description, and disabled means the inactive
     * colour and the "off" description. The other two setters follow the same rule.
     */
    private void setDisabledCcTxt(boolean disabled) {
        ccTxtDisabled = disabled;
        if (!ccTxtDisabled) {
            ccTxtBtn.setTextColor(getResources().getColor(R.color.active));
            ccTxtBtn.setContentDescription(getResources().getString(R.string.settings_cc_txt_on_tb));
        } else {
            ccTxtBtn.setTextColor(getResources().getColor(R.color.inactive));
            ccTxtBtn.setContentDescription(getResources().getString(R.string.settings_cc_txt_off_tb));
        }
    }

    private void setDisabledCcAudio(boolean disabled) {
        ccAudioDisabled = disabled;
        if (!ccAudioDisabled) {
            ccAudioBtn.setTextColor(getResources().getColor(R.color.active));
            ccAudioBtn.setContentDescription(getResources().getString(R.string.settings_cc_on_tb));
        } else {
            ccAudioBtn.setTextColor(getResources().getColor(R.color.inactive));
            ccAudioBtn.setContentDescription(getResources().getString(R.string.settings_cc_off_tb));
        }
    }

    private void setDisabledAdAudio(boolean disabled) {
        adAudioDisabled = disabled;
        if (!adAudioDisabled) {
            adAudioBtn.setTextColor(getResources().getColor(R.color.active));
            adAudioBtn.setContentDescription(getResources().getString(R.string.settings_ad_on_tb));
        } else {
            adAudioBtn.setTextColor(getResources().getColor(R.color.inactive));
            adAudioBtn.setContentDescription(getResources().getString(R.string.settings_ad_off_tb));
        }
    }

}
