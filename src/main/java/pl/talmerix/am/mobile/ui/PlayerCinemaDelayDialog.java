/*
 * Lets the user shift the stored playback delay in 500 ms steps. Each tap reads the stored
 * settings, changes only the delay, saves them and has PlayerActivity apply them. The value is
 * then shown as signed seconds with one decimal. The host must be a PlayerActivity, because
 * updateChanges casts to it.
 */
package pl.talmerix.am.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.PlayerSettings;

public class PlayerCinemaDelayDialog extends DialogFragment {

    private TextView delayBar;
    private Typeface imgFont;
    /**
     * Delay in milliseconds, with no bound in either direction.
     */
    private int currentDelay;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Icon font for the two step buttons.
        imgFont = Typeface.createFromAsset(getActivity().getAssets(), "fa-solid-900.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_player_cinema_delay, null);

        builder.setView(dialogView)
                .setTitle(R.string.delay_title)
                .setNegativeButton(R.string.delay_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
            }
        });

        delayBar = (TextView) dialogView.findViewById(R.id.delayTV);

        ((TextView) dialogView.findViewById(R.id.delay_in_img)).setTypeface(imgFont);
        ((TextView) dialogView.findViewById(R.id.delay_out_img)).setTypeface(imgFont);

        // This must come after delayBar is found, because it writes the loaded value into that
        // view.
        readSettings();

        dialogView.findViewById(R.id.delay_in_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDelay = currentDelay + 500;
                updateChanges();
            }
        });

        dialogView.findViewById(R.id.delay_out_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDelay = currentDelay - 500;
                updateChanges();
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

    private void updateChanges() {
        // Settings are re-read so that fields changed elsewhere are kept, and only the delay is
        // overwritten.
        PlayerSettings settings = PlayerSettings.readSettings(getActivity());
        settings.setDelay(currentDelay);
        PlayerActivity activity = (PlayerActivity) getActivity();
        PlayerSettings.writeSettings(activity, settings);
        activity.updatePlayerSettings(settings);
        updateDelayView();
    }

    private void readSettings() {
        PlayerSettings settings = PlayerSettings.readSettings(getActivity());
        currentDelay = settings.getDelay();

        updateDelayView();
    }

    /**
     * Sign, seconds and tenths are computed separately, so values under one second keep their
     * sign. For example, -500 gives sec 0, tenths 5 and "-0.5 s", and 1500 gives "+1.5 s". Zero
     * prints "0.0 s" with no sign.
     */
    private void updateDelayView() {
        int sec = currentDelay / 1000;
        int tenthSec = Math.abs((currentDelay - sec * 1000) / 100);
        String simbol = "";
        if (currentDelay < 0) {
            simbol = "-";
        } else if (currentDelay > 0) {
            simbol = "+";
        }
        delayBar.setText(simbol + Math.abs(sec) + "." + tenthSec + " s");
    }

}
