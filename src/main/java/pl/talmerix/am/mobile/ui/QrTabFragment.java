/*
 * Inflates the scanner tab and passes its button's click to the hosting StartActivity's scanCode.
 */
package pl.talmerix.am.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.talmerix.am.mobile.R;

/**
 * StartActivity's scanner tab: its button starts the QR scan whose result StartActivity handles.
 */
public class QrTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qr_tab, container, false);
        // The cast needs the fragment to be hosted by StartActivity; any other host throws
        // ClassCastException on click.
        rootView.findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StartActivity) getActivity()).scanCode();
            }
        });
        return rootView;
    }
}
