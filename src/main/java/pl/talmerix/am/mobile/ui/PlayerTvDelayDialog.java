/*
 * Lets the user pick a delay profile for the channel that the hosting PlayerActivity is playing,
 * or tune an own delay in half-second steps, and saves each choice at once. onCreateDialog builds
 * the view, loads the stored choice through readSettings, and only then attaches the listeners.
 * Each later change goes through updateChanges, which writes the channel's delay to PlayerSettings
 * and hands it to the activity. currentDelay, in milliseconds, is the state shared by the step
 * buttons, updateChanges and updateDelayView, which renders it as signed seconds with one decimal.
 */
package pl.talmerix.am.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.PlayerSettings;
import pl.talmerix.am.mobile.model.TvDelay;
import pl.talmerix.am.mobile.model.TvDelayEnum;

public class PlayerTvDelayDialog extends DialogFragment {

    private View dialogView;
    /**
     * Delay in milliseconds: the step buttons change it in 500 ms steps, and readSettings reloads
     * it from stored settings.
     */
    private int currentDelay;
    private TextView delayBar;

    private RadioGroup profileGroup;

    private RadioButton radioBtn;
    private RadioButton upcBtn;
    private RadioButton vectraBtn;
    private RadioButton multimediaBtn;
    private RadioButton ineaBtn;
    private RadioButton toyaBtn;
    private RadioButton wireBtn;
    private RadioButton petrusBtn;
    private RadioButton polsatBtn;
    private RadioButton ownBtn;

    private Typeface imgFont;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        imgFont = Typeface.createFromAsset(getActivity().getAssets(), "fa-solid-900.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_player_tv_delay, null);


        builder.setView(dialogView)
                .setTitle(R.string.delay_title)
                .setNegativeButton(R.string.delay_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

        delayBar = (TextView) dialogView.findViewById(R.id.delayTV);
        radioBtn = (RadioButton) dialogView.findViewById(R.id.profile_radio);
        upcBtn = (RadioButton) dialogView.findViewById(R.id.profile_upc);
        vectraBtn = (RadioButton) dialogView.findViewById(R.id.profile_vectra);
        multimediaBtn = (RadioButton) dialogView.findViewById(R.id.profile_multimedia);
        ineaBtn = (RadioButton) dialogView.findViewById(R.id.profile_inea);
        toyaBtn = (RadioButton) dialogView.findViewById(R.id.profile_toya);
        petrusBtn = (RadioButton) dialogView.findViewById(R.id.profile_petrus);
        wireBtn = (RadioButton) dialogView.findViewById(R.id.profile_wire);
        polsatBtn = (RadioButton) dialogView.findViewById(R.id.profile_polsat);
        ownBtn = (RadioButton) dialogView.findViewById(R.id.profile_own);

        ((TextView) dialogView.findViewById(R.id.delay_in_img)).setTypeface(imgFont);
        ((TextView) dialogView.findViewById(R.id.delay_out_img)).setTypeface(imgFont);

        // Runs before any listener is attached, so checking the stored profile's button here does
        // not fire updateChanges and rewrite the settings it has just read.
        readSettings();

        dialogView.findViewById(R.id.delay_in_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps apply only to the own profile, and a tap is ignored while a fixed profile
                // is checked; e.g. 1000 becomes 1500, and updateChanges both saves it and shows
                // +1.5 s.
                if (ownBtn.isChecked()) {
                    currentDelay += 500;
                    updateChanges();
                }
            }
        });

        dialogView.findViewById(R.id.delay_out_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ownBtn.isChecked()) {
                    // The value has no lower bound here, so taps can take it below zero, e.g. from
                    // 0 to -500, shown as -0.5 s.
                    currentDelay -= 500;
                    updateChanges();
                }
            }
        });

        profileGroup = (RadioGroup) dialogView.findViewById(R.id.profile_group);
        // Every profile switch is saved right away; there is no confirm step, and the close button
        // only dismisses.
        profileGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateChanges();
            }
        });

        final AlertDialog alertDialog = builder.create();
        // Button colours are set once the dialog is shown, because AlertDialog creates its buttons
        // only then.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(getResources().getColor(R.color.accent));
                b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(getResources().getColor(R.color.accent));
            }
        });
        return alertDialog;
    }

    /**
     * Reads fresh settings, stores the delay of whichever profile button is checked for the
     * current channel, persists the settings and pushes them to PlayerActivity. Without a channel
     * id nothing is saved. For the own profile the value comes from currentDelay and the bar is
     * redrawn; the fixed profiles take their values from TvDelay.getDelay.
     */
    private void updateChanges() {
        PlayerActivity a = (PlayerActivity) getActivity();
        String channelId = a.getChannelId();
        if (channelId != null && !channelId.isEmpty()) {
            PlayerSettings ps = PlayerSettings.readSettings(getActivity());
            if (radioBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.radio));
            } else if (upcBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.upc));
            } else if (multimediaBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.multimedia));
            } else if (ineaBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.inea));
            } else if (ownBtn.isChecked()) {
                TvDelay delay = TvDelay.getDelay(TvDelayEnum.own);
                delay.setDelayValue(currentDelay);
                ps.setChannelDelay(channelId, delay);
                updateDelayView();
            } else if (petrusBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.petrus));
            } else if (polsatBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.polsat));
            } else if (toyaBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.toya));
            } else if (vectraBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.vectra));
            } else if (wireBtn.isChecked()) {
                ps.setChannelDelay(channelId, TvDelay.getDelay(TvDelayEnum.wire));
            }

            // Written to storage before the activity applies it, so the next readSettings sees the
            // same value.
            PlayerSettings.writeSettings(a, ps);
            a.updatePlayerSettings(ps);
        }
    }

    /**
     * Loads currentDelay and the checked profile button from stored settings for the channel the
     * activity is playing.
     */
    private void readSettings() {
        PlayerSettings ps = PlayerSettings.readSettings(getActivity());
        // currentDelay starts from ps.getDelay(), and from the channel's stored delay when there
        // is a channel.
        currentDelay = ps.getDelay();
        // Shows the general delay first, so the bar has a value even when there is no channel.
        updateDelayView();
        PlayerActivity a = (PlayerActivity) getActivity();
        String channelId = a.getChannelId();
        if (channelId != null && !channelId.isEmpty()) {
            currentDelay = ps.getChannelDelay(channelId).getDelayValue();
            updateDelayView();

            // Maps the stored profile back to its button, mirroring the chain in updateChanges.
            TvDelayEnum delay = ps.getChannelDelay(channelId).getDelayId();
            if (delay.equals(TvDelayEnum.radio)) {
                radioBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.inea)) {
                ineaBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.multimedia)) {
                multimediaBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.own)) {
                ownBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.petrus)) {
                petrusBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.polsat)) {
                polsatBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.toya)) {
                toyaBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.vectra)) {
                vectraBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.wire)) {
                wireBtn.setChecked(true);
            } else if (delay.equals(TvDelayEnum.upc)) {
                upcBtn.setChecked(true);
            } else {
                // Any profile without a matching button here falls back to the own profile and
                // keeps currentDelay as loaded.
                ownBtn.setChecked(true);
            }
        }
    }

    /**
     * Formats currentDelay as a sign, whole seconds and tenths. Integer division truncates toward
     * zero, so for -1500 sec is -1, the remainder is -500 and tenthSec is 5, giving -1.5 s. For
     * 2300 it gives +2.3 s, and 2350 also shows +2.3 s because the leftover milliseconds are
     * dropped.
     */
    private void updateDelayView() {
        int sec = currentDelay / 1000;
        int tenthSec = Math.abs((currentDelay - (sec * 1000)) / 100);
        String pref = "";
        // The sign comes from currentDelay rather than from sec because sec is 0 for -500 and
        // would lose it. So -500 shows -0.5 s, and 0 shows 0.0 s with no sign.
        if (currentDelay < 0) {
            pref = "-";
        } else if (currentDelay > 0) {
            pref = "+";
        }
        delayBar.setText(pref + Math.abs(sec) + "." + tenthSec + " s");
    }
}
