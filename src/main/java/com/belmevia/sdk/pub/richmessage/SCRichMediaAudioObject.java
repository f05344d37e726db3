/*
 * Starts the SDK's audio recording screen for a result, from an activity or a fragment, passing it
 * the layout and a fresh output file path.
 */
package com.belmevia.sdk.pub.richmessage;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.SCAudioRecordFragmentActivity;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.util.UUID;

public class SCRichMediaAudioObject extends SCRichMediaObject {

    public SCRichMediaAudioObject(String userId) {
        super(userId, TYPE_AUDIO);
    }

    public SCRichMediaAudioObject() {
        super(TYPE_AUDIO);
    }


    /**
     * The result comes back to the activity's onActivityResult under RECORD_AUDIO.
     */
    public void recordAudio(Activity activity) {
        activity.startActivityForResult(recordAudioIntent(activity), SCActivityRequestCodes.RECORD_AUDIO);
    }

    public void recordAudio(Fragment fragment) {
        // The fragment must be attached, since its activity is the context for the intent; the
        // result goes to the fragment.
        fragment.startActivityForResult(recordAudioIntent(fragment.getActivity()), SCActivityRequestCodes.RECORD_AUDIO);
    }

    protected Intent recordAudioIntent(Activity activity) {
        // A random UUID without dashes gives a 32-hex-character key, so each recording gets its
        // own file name.
        String key = UUID.randomUUID().toString().replace("-", "");
        String fileName = MediaUtil.getMediaPath(SCDownloadType.Audio, key, true);

        Intent intent = new Intent(activity, SCAudioRecordFragmentActivity.class);
        intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_audio_record);
        intent.putExtra("com.belmevia.sdk.audio_record_output_path", fileName);

        return intent;
    }

}
