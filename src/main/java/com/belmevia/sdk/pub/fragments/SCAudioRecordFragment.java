/*
 * Hosts an audio-recording screen whose controller writes to a caller-supplied output path. The
 * path goes into the fragment arguments in create and is read and checked in onCreate. It is
 * handed to the controller in onControllerPostCreate, so onCreate must run before that hook for
 * _output to be set.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.audiorecord.controller.IAudioRecordController;
import com.belmevia.sdk.pub.gui.audiorecord.controller.SCAudioRecordController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAudioRecordFragment extends SCBaseFragment<IAudioRecordController, SCAudioRecordFragment.Callbacks> {

    public static interface Callbacks extends IFragmentCallbacks {
    }

    /**
     * Output file path taken from the arguments. It is guaranteed non-null and non-empty once
     * onCreate returns.
     */
    private String _output;


    /**
     * Unlike most factories here, the layout is stored unconditionally, so a 0 layout is passed
     * through to the base fragment.
     */
    public static SCAudioRecordFragment create(int layout, String output) {
        SCAudioRecordFragment fragment = new SCAudioRecordFragment();
        final Bundle args = new Bundle();
        args.putString("com.belmevia.sdk.audio_record_output_path", output);
        args.putInt("com.belmevia.sdk.layout", layout);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_audio_record;
    }

    public SCAudioRecordFragment() {
        super(Callbacks.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _output = getArguments().getString("com.belmevia.sdk.audio_record_output_path");
        // A null or empty path fails fast during creation rather than surfacing later when the
        // controller tries to record. Because getArguments() is dereferenced directly, a fragment
        // made without create() fails here as well.
        if(StringExtra.isNullOrEmpty(_output)) {

            throw new IllegalStateException("Extra data EXTRA_DATA_OUTPUT must not be null!");
        }
    }


    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().audioRecord();
    }

    @Override
    protected void onControllerPostCreate(IAudioRecordController controller) {
        super.onControllerPostCreate(controller);
        // Done after super so the controller already exists and has its base setup before it
        // receives the path it records into.
        controller.setOutputFile(_output);
    }

    @Override
    protected IAudioRecordController onCreateController(View view, SCViewDescription vd) {
        return new SCAudioRecordController(view, vd);
    }

}
