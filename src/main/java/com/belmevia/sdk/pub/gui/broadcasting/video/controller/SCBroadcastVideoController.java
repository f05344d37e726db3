/*
 * Renders one incoming broadcast video stream into a single slot view. When the view holder is
 * bound, a group-member slot controller is built over the holder's slot view, but only if that
 * view exists. Each stream-added callback is moved onto the handler. If a slave exists and the
 * layout update does not handle the stream, the slot gets a DispatcherFrameSource for that ssrc
 * and starts rendering. Stop and destroy calls reach the slot only when it was created. Removed
 * streams are logged and nothing else.
 */
package com.belmevia.sdk.pub.gui.broadcasting.video.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.video.source.DispatcherFrameSource;
import com.belmevia.sdk.pub.gui.broadcasting.core.SCBroadcastVideoBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoSlotController;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoSlotControllerFactory;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoSlotControllerFactory;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoSlotType;

import java.util.Set;

public class SCBroadcastVideoController extends SCBroadcastVideoBaseController<IBroadcastVideoViewHolder> implements IBroadcastVideoController {

    /**
     * Stays null when the holder has no video slot view, so every use checks it first.
     */
    private IVideoSlotController _videoSlotController;
    private IVideoSlotControllerFactory _videoSlotFactory = new SCVideoSlotControllerFactory();

    public SCBroadcastVideoController(View v, SCViewDescription vd) {
        super(v, vd);
        Ln.d("c2app", "SCBroadcastVideoController.SCBroadcastRecordController() (v2)");
    }

    private void onBindSlotLayoutContainer(IBroadcastVideoViewHolder vh) {
        SCBaseController.bindClickListener(vh.getItemContainerSlotLayout(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSurfaceVideoClicked(v);
            }
        });
    }

    private void onBindVideoSlot(IBroadcastVideoViewHolder vh) {
        Ln.d("fc_video", "SCBroadcastVideoController.onBindVideoSlot() - videoSlot: %s", vh.getItemVideoSlot());
        if(vh.getItemVideoSlot() != null){
            // The slot controller is created with the GroupMember type and started with the
            // controller's context and a null second argument.
            _videoSlotController = _videoSlotFactory.create(SCVideoSlotType.GroupMember, vh.getItemVideoSlot());
            _videoSlotController.onCreate(getContext(), null);
        }
    }

    /**
     * Returns false without touching the slot when video has not been started or no slot exists.
     * Otherwise it ensures the frame dispatcher exists, gives the slot a source reading frames for
     * this ssrc from that dispatcher, and starts its renderer.
     */
    private boolean startVideoRenderer(long ssrc, IVideoSlotController frVideoSlot) {
        Ln.d("fc_video", "SCBroadcastVideoController.startVideoRenderer() - ssrc: %d, slot: %s", ssrc, frVideoSlot);

        if(!_videoStarted){
            Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.startVideoRenderer() - video not started");
            return false;
        }

        if(frVideoSlot == null){
            Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.startVideoRenderer() - video slot is null!");
            return false;
        }

        ensureInitFrameDispatcher();

        frVideoSlot.setVideoSource(new DispatcherFrameSource(getFrameDispatcher(), ssrc));
        frVideoSlot.startRenderer();
        Ln.d("fc_tmp", "SCBroadcastVideoController.startVideoRenderer() - setSurfaceListener, slot: %s", frVideoSlot);

        return true;
    }

    @Override
    protected void onDestroyRenderers() {
        Ln.d("fc_video", "SCBroadcastVideoController.onDestroyRenderers()");

        if(_videoSlotController != null){
            _videoSlotController.onDestroy();
        }
    }

    @Override
    public synchronized void onVideoStreamAdded(final long ssrc, final Set<Long> ssrcData) {
        Ln.d("fc_video", "SCBroadcastVideoController.onVideoStreamAdded() - %d", ssrc);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(getVideoSlave() == null){
                    Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.onVideoStreamAdded() - video slave is not initialized, yet");
                    return;
                }

                ensureInitFrameDispatcher();

                // A true result means the layout update already dealt with the new streams, so no
                // renderer is started for this ssrc.
                boolean isUpdated = onUpdateVideoSlotLayout(ssrcData);
                if(isUpdated){
                    Ln.d("fc_video", "SCBroadcastVideoController.onVideoStreamAdded() - slots already updated.");
                    return;
                }else{
                    Ln.d("fc_video", "SCBroadcastVideoController.onVideoStreamAdded() - isUpdated: %b", isUpdated);
                }

                // There is a single slot, so each added stream replaces the slot's source with a
                // new one for its ssrc. With video not started, this returns false, but the
                // texture size is still invalidated below.
                startVideoRenderer(ssrc, _videoSlotController);

                if(_videoSlotController != null){
                    _videoSlotController.onInvalidateTextureSize();
                }
            }
        });

    }

    @Override
    public void onVideoStreamsRemoved(final Set<Long> removed, Set<Long> ssrcData) {
        Ln.d("fc_video", "SCBroadcastVideoController.onVideoStreamsRemoved() - removed: %s, ssrcData: %s", removed, ssrcData);
    }

    @Override
    protected void stopRenderers() {
        Ln.d("fc_video", "SCBroadcastVideoController.stopRenderers()");
        if(_videoSlotController != null){
            _videoSlotController.stopRenderer();
        }
    }

    @Override
    protected IBroadcastVideoViewHolder onCreateViewHolder(View v, SCViewDescription vd) {
        SCBroadcastVideoViewHolder vh = new SCBroadcastVideoViewHolder(v, vd);
        Ln.d("fc_video", "SCBroadcastVideoController.onCreateViewHolder() - v: %s", v);
        return vh;
    }

    @Override
    protected void onBindViewHolder(IBroadcastVideoViewHolder vh) {
        onBindVideoSlot(vh);
    }
}
