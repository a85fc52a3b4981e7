/*
 * Shows an about screen whose version label is filled at view creation with the app's version
 * name, formatted into the about_version string.
 */
package com.lorlenor.quick.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenor.quick.PacketUtility;
import com.lorlenor.quick.R;

public class AboutFragment extends Fragment {

    /**
     * Passes an empty arguments bundle, since the screen needs no input.
     */
    public static AboutFragment newInstance() {
        Bundle args = new Bundle();
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as the fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) view.findViewById(R.id.lblVersion)).setText(
                getString(R.string.about_version, PacketUtility.getVersionName(getActivity())));
        return view;
    }
}
