/*
 * Shows a title-less volume dialog with a mute checkbox, a volume seek bar and a button that plays
 * a test sound. Both controls start from the values stored in the application, and changes go to
 * MainActivity through setVolumeMuted and setVolume. Tapping the dialog's background view
 * dismisses it.
 */
package com.games.suntree.solitaireriotfree.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.games.suntree.solitaireriotfree.MainActivity;
import com.games.suntree.solitaireriotfree.R;
import com.games.suntree.solitaireriotfree.services.MusicService;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class VolumeAdjustFragment extends DialogFragment {

    private SeekBar mVolumeSeekBar = null;
    private CheckBox mMuteCheckBox = null;
    private MainActivity mActivity= null;

    public VolumeAdjustFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a MainActivity, since its music service, application and setters are
        // used directly.
        mActivity = (MainActivity) getActivity();
        final Dialog dialog = getDialog();
        // Requested before the dialog's content is set, which is when window features must be
        // requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View v = inflater.inflate(R.layout.fragment_volume_adjust, container, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button testVolumeButton = v.findViewById(R.id.btnTestVolume);
        testVolumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicService ms = mActivity.mMusicService;
                // The music service may be null, for example if it is not yet available, so the
                // test press then does nothing.
                if (ms != null) {
                    ms.playEndSound();
                }
            }
        });

        mMuteCheckBox = v.findViewById(R.id.muteCheckBox);
        // Set before the listener is attached, so showing the stored state does not call
        // setVolumeMuted.
        mMuteCheckBox.setChecked(mActivity.mApp.mVolumeMuted);
        mMuteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mActivity.setVolumeMuted(isChecked);
            }
        });

        mVolumeSeekBar = v.findViewById(R.id.volumeSeekBar);
        // Set before the listener is attached, so the initial progress is not sent back as a
        // change.
        mVolumeSeekBar.setProgress(mActivity.mApp.mVolumeLevel);
        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress so the volume is applied once, when the user releases the
            // thumb, not on every step of a drag.
            int progressChanged = mActivity.mApp.mVolumeLevel;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mActivity.setVolume(progressChanged);
            }
        });

        return v;
    }

}
