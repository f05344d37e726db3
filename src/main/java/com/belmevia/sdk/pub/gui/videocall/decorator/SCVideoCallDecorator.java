/*
 * Renders video-call state onto the views of a controller's IVideoCallViewHolder. It sets speaker
 * and mic icons from current audio state, a connection-quality icon from a level, and statistics
 * text from a CameraSettings. Statistics strings are built on the calling thread and applied later
 * through the controller's Handler. The icon methods set images directly on whatever thread calls
 * them.
 */
package com.belmevia.sdk.pub.gui.videocall.decorator;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SCVideoCallDecorator extends SCBaseDecorator<IVideoCallController> implements IVideoCallDecorator {

    /**
     * Gives at least one integer digit and two decimals, so 0.5 becomes 0.50 and 3.14159 becomes
     * 3.14.
     */
    private final NumberFormat _formatter = new DecimalFormat("#0.00");

    @Override
    public void decorate(IVideoCallController controller) {

    }

    @Override
    public void decorateButtonStates(IVideoCallController controller) {
        // Both icons are read from live state at call time, so call this again after the speaker
        // or mic state changes.
        int resSpeaker = (AudioUtil2.isSpeakerphoneOn(controller
                .getContext()) ? R.drawable.sc_device_access_volume_on
                : R.drawable.sc_device_access_volume_muted);

        int resMic = (Capture.isGlobalSilence() ? R.drawable.sc_device_access_mic_muted
                : R.drawable.sc_device_access_mic);

        SCBaseDecorator.setImageResource(controller.getViewHolder().getItemButtonSpeaker(), resSpeaker);
        SCBaseDecorator.setImageResource(controller.getViewHolder().getItemButtonMic(), resMic);

    }

    @Override
    public void decorateCallStatistics(final IVideoCallController controller, CameraSettings stats) {

        // Any missing input makes this a silent no-op.
        if (stats == null || controller == null || controller.getViewHolder() == null)
            return;
        // Divided by 1024 and shown with a kB suffix, so 2048 becomes 2.00kB.
        float mbReceived = stats.getContrast()/1024;
        float mbSent = stats.getSaturation()/1024;

        final String connection = stats.getMode().toString();
        final String fps = _formatter.format(stats.getHue()) + " / " + _formatter.format(stats.getBrightness());
        final String data = _formatter.format(mbReceived) + "kB / "
                + _formatter.format(mbSent) + "kB";
        final String lost = _formatter.format(stats.getSharpness()) + "";
        final String res = stats.getResolution().width + "x" + stats.getResolution().height + " / " + stats.getPreviewResolution().width + "x" + stats.getPreviewResolution().height;
        final String time = stats.getRotation() + " ms/frame";

        // Only finished strings cross to the handler thread, so the formatter is used only here,
        // before the post.
        controller.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Re-read because the view holder can be gone by the time the posted task runs.
                IVideoCallViewHolder vh = controller.getViewHolder();
                if (vh == null)
                    return;

                // Text is left unchanged while the info container is not visible.
                if (!isVisible(controller.getViewHolder().getItemContainerInfo()))
                    return;

                SCBaseDecorator.setText(vh.getItemTextConnection(), connection);
                SCBaseDecorator.setText(vh.getItemTextDataRate(), data);
                SCBaseDecorator.setText(vh.getItemTextFPS(), fps);
                SCBaseDecorator.setText(vh.getItemTextLostPackets(), lost);
                SCBaseDecorator.setText(vh.getItemTextResolution(), res);
                SCBaseDecorator.setText(vh.getItemTextEncodingTime(), time);
            }
        });
    }

    @Override
    public void decorateConnectionQuality(IVideoCallController controller, int quality) {

        Ln.d("fc_vstat",
                "DefaultVideoCallDecorator.decorateConnectionQuality() - %d",
                quality);

        if (controller.getViewHolder() == null)
            return;

        // Levels 0 to 3 each pick their own icon. Any other value, negative ones included, falls
        // to the quality-3 icon, so 7 and -1 both show it.
        int res = 0;
        switch (quality) {
            case 0: {
                res = R.drawable.sc_icom_connection_quality0;
                break;
            }
            case 1: {
                res = R.drawable.sc_icon_connection_quality1;
                break;
            }
            case 2: {
                res = R.drawable.sc_icon_connection_quality2;
                break;
            }
            case 3: {
                res = R.drawable.sc_icon_connection_quality3;
                break;
            }
            default: {
                res = R.drawable.sc_icon_connection_quality3;
                break;
            }
        }
        SCBaseDecorator.setImageResource(controller.getViewHolder().getItemImageQuality(),
                res);

    }

}
