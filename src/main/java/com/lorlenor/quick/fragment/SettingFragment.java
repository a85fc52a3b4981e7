/*
 * Builds the settings screen and ties its three controls to values in GlobalValue.preferences.
 * Each control starts from the stored value, and each change by the user is written back at once.
 * The screen-on box also asks the hosting MainSherkLockActivity to apply the new setting again, so
 * the fragment must be attached to that activity. Font size is stored as MIN_FONT_SIZE plus the
 * seek bar's progress.
 */
package com.lorlenor.quick.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.config.GlobalValue;

public class SettingFragment extends Fragment {
    /** The text size runs from MIN_FONT_SIZE to MIN_FONT_SIZE + the seek bar's maximum, in sp. */
    private static final int MIN_FONT_SIZE = 12;

    /**
     * Attaches an empty argument bundle, so the fragment takes nothing from its arguments.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        CheckBox chkScreenOn = (CheckBox) view.findViewById(R.id.chkScreenOn);
        CheckBox chkDeleteCache = (CheckBox) view.findViewById(R.id.chkDeleteCache);
        SeekBar sbFontSize = (SeekBar) view.findViewById(R.id.sbFontSize);

        chkScreenOn.setChecked(GlobalValue.preferences.isScreenOn());
        chkScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the choice before calling the activity. The cast throws ClassCastException
                // if the host is any other activity.
                GlobalValue.preferences.setScreenOn(isChecked);
                ((MainSherkLockActivity) getActivity()).updateScreenOn();
            }
        });

        chkDeleteCache.setChecked(GlobalValue.preferences.isDeleteCache());
        chkDeleteCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalValue.preferences.setDeleteCache(isChecked);
            }
        });

        // With a maximum of 18 and MIN_FONT_SIZE at 12, the stored size runs from 12 to 30.
        sbFontSize.setMax(18);
        float fontSize = GlobalValue.preferences.getFontSize();
        // A stored size of zero or less counts as unset and puts the bar at 2, which means size
        // 14. A stored 16 gives progress 4. The int cast drops any fraction, so 16.7 also gives 4.
        sbFontSize.setProgress(fontSize > 0 ? (int) fontSize - MIN_FONT_SIZE : 2);
        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress above also fires this listener, with fromUser false. This check
                // keeps that call from rewriting the stored size, so only drags by the user are
                // saved.
                if (fromUser) {
                    GlobalValue.preferences.putFontSize(MIN_FONT_SIZE + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
