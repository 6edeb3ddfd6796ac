/*
 * Asks the user to rate the show being played on a five-point scale and sends the rating to the
 * server. The access key and the resource package URI come from the fragment's arguments. Each of
 * the five score views passes its value to scoreAndClose, which posts in the background, marks the
 * show as scored in PlayerActivity and closes the dialog without waiting for the reply.
 */
package pl.talmerix.am.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Map;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.UrlUtils;

public class ScoreDialog extends DialogFragment {

    private String accessKey;
    private String resourcePackageUri;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_score, null);
        // Both arguments are required: the key builds the score URL, and the URI is posted as the
        // item being rated.
        accessKey = getArguments().getString("access_key");
        resourcePackageUri = getArguments().getString("resourcePackageUri");

        builder.setView(view)
                .setTitle(R.string.score_title)
                .setNegativeButton(R.string.score_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

        // Scores run from 5 for the best option down to 1 for the worst.
        view.findViewById(R.id.scoreVeryGood).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreAndClose(5);
            }
        });
        view.findViewById(R.id.scoreGood).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreAndClose(4);
            }
        });
        view.findViewById(R.id.scoreEnough).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreAndClose(3);
            }
        });
        view.findViewById(R.id.scoreBad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreAndClose(2);
            }
        });
        view.findViewById(R.id.scoreVeryBad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreAndClose(1);
            }
        });

        final AlertDialog alertDialog = builder.create();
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
     * Fires the POST on an AsyncTask and returns at once. The activity is marked as scored and the
     * dialog dismissed whatever the request's outcome; a failure shows up only as a log entry.
     */
    private void scoreAndClose(final int score) {
        AsyncTask<String, String, String> sc = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    Map<String, String> postParams = new HashMap<>();
                    postParams.put("resourcePackageUri", resourcePackageUri);
                    // Sent as a decimal string, e.g. score 4 becomes "4".
                    postParams.put("score", "" + score);
                    ConnectionManager.post(UrlUtils.score(accessKey), postParams);
                    return "OK";
                } catch (Exception e) {
                    Log.e("AM", "", e);
                }
                return "ERROR";
            }
        };
        sc.execute();
        // Runs on the UI thread right after execute, before the request has completed.
        PlayerActivity playerActivity = (PlayerActivity) getActivity();
        playerActivity.markCurrentShowAsScored();
        dismiss();
    }
}
