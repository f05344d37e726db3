/*
 * Binds one video slot's TextureView to a GL renderer that draws frames from a FrameSource.
 * startRenderer halts any existing renderer, builds a new TextureViewGLRenderer over the current
 * source, starts it and registers this controller as the view's SurfaceTextureListener. From then
 * on the TextureView callbacks forward surface availability, size changes, updates and destruction
 * to whichever renderer is current, creating one first if a surface appears while none exists.
 * getSlotInfo describes who is shown: the local user for a Preview slot, otherwise the group call
 * entry whose key matches the source's ssrc. onDestroy halts rendering and detaches the listener
 * before base teardown.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.program.TextureViewGLRenderer;
import com.belmevia.sdk.video.source.FrameSource;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;
import com.belmevia.sdk.pub.video.SCVideoScaleType;

import java.util.Map;

public class SCVideoSlotController extends SCBaseController<IVideoSlotViewHolder> implements IVideoSlotController,  TextureView.SurfaceTextureListener{
	private SCVideoSlotType 		_slotType;
	/**
	 * May be null: the three-argument constructor passes null, so setVideoSource must supply a
	 * source before startRenderer runs or a surface becomes available.
	 */
	private FrameSource				_videoSource;
	/**
	 * Null until startRenderer or a surface callback creates it, and cleared only in
	 * onSurfaceTextureDestroyed; stopRenderer halts it but keeps the reference.
	 */
	private TextureViewGLRenderer 	_renderer;
	
	public SCVideoSlotController(SCVideoSlotType type, View rootView, SCViewDescription vd) {
		this(type, rootView, vd, null);
	}
	
	public SCVideoSlotController(SCVideoSlotType type, View rootView, SCViewDescription vd, FrameSource videoSource ) {
		super(rootView, vd);
		_videoSource = videoSource;
		_slotType = type;
	}
	
	/**
	 * Returns null when the slave, the source or the group info map is missing, and for
	 * non-Preview slots also when no map entry matches the source's ssrc.
	 */
	public SCGroupCallStreamInfo getSlotInfo(IVideoSlave videoSlave) {
		Ln.d("fc_video", "SCVideoSlotController.getSlotInfo() - SlotType: %s", _slotType);
		if(videoSlave == null) {
			Ln.w("fc_tmp", "* * * Warning: SCVideoChatController.getVideoSlotInfo() - videoSlave is null!");
			return null;
		}
		if(_videoSource == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoSlotController.getSlotInfo() - VideoSource is null!");
			return null;	
		}
		// A Preview slot is described from the slave's own ssrc and the local profile, with no map
		// lookup.
		if(_slotType == SCVideoSlotType.Preview) {
			SCGroupCallStreamInfo info = new SCGroupCallStreamInfo();
			
			info.ssrc = videoSlave.getOwnSscr();
			info.userid = SCProfileHandler.instance().getProfileUserId();
			info.name = SCProfileHandler.instance().getDisplayName();
			return info;
		}
		else {
			final Map<Long, SCGroupCallStreamInfo> groupInfos = videoSlave.getGroupCallInfos();
			
			if(groupInfos == null) {
				Ln.w("fc_tmp", "* * * Warning: SCVideoSlotController.getVideoSlotInfo() - groupInfos is null!");
				return null;
			}
		
			return groupInfos.get(_videoSource.getSsrc());
		}
	}
	
	/**
	 * Returns null when no view holder exists yet, and logs a warning.
	 */
	protected TextureView getTextureView() {
		final IVideoSlotViewHolder vh = getViewHolder();
		
		if(vh == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoSlotController.getTextureView() - viewHolder is null!");
			return null;
		}
		
		return vh.getItemVideoSurface();
	}

	@Override
	protected IVideoSlotViewHolder onCreateViewHolder(View rootView, SCViewDescription vd) {
		return new SCVideoSlotViewHolder(rootView, vd);
	}

	@Override
	protected void onBindViewHolder(IVideoSlotViewHolder vh) {
		
	}
	
	@Override
	public synchronized void onDestroy() {
		// Rendering is halted before the listener is removed.
		stopRenderer();
		
		final TextureView tv = getTextureView();
		
		if(tv != null) {
			// Detaching the listener stops later surface callbacks from reaching this destroyed
			// controller.
			tv.setSurfaceTextureListener(null);
		}
		
		super.onDestroy();
	}

	@Override
	public void onInvalidateTextureSize() {
		if(_renderer != null) {
			final TextureView tv = getTextureView();
			_renderer.onSurfaceTextureAvailable(tv.getSurfaceTexture(), tv.getWidth(), tv.getHeight());
		}
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Ln.d("fc_video", "SCVideoSlotController.onSurfaceTextureAvailable() - existing rendere: %s", _renderer);
		if(_renderer != null) {
			_renderer.onSurfaceTextureAvailable(surface, width, height);
		}
		else {
			// No renderer exists yet, for example after onSurfaceTextureDestroyed cleared it, so
			// one is built and started before it receives the surface.
			startRenderer();
			_renderer.onSurfaceTextureAvailable(surface, width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Ln.d("fc_video", "SCVideoSlotController.onSurfaceTextureDestroyed()");
		
		// The renderer is halted before it is told the surface is gone; clearing the field makes
		// the next available surface start a fresh renderer.
		if(_renderer != null) {
			_renderer.halt();
			_renderer.onSurfaceTextureDestroyed(surface);
			_renderer = null;
		}

		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		Ln.d("fc_video", "SCVideoSlotController.onSurfaceTextureSizeChanged()");
		if(_renderer != null) {
			_renderer.onSurfaceTextureSizeChanged(surface, width, height);
		}
		
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if(_renderer != null) {
			_renderer.onSurfaceTextureUpdated(surface);
		}
		
	}
	
	@Override
	public void setVideoSource(FrameSource videoSource) {
		_videoSource = videoSource;
		
	}

	@Override
	public boolean startRenderer() {
		Ln.d("fc_video", "SCVideoSlotController.startRenderer() - this: %s", this);
		Validate.notNull(_videoSource, "VideoSource must not be null!");
		
		// Halts any earlier renderer so two renderers never draw into the same view.
		stopRenderer();

		final TextureView tv = getViewHolder().getItemVideoSurface();
		
		if(tv == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startPreviewRenderer() - preview slot is null!");
			return false;
		}

		_renderer = new TextureViewGLRenderer(_videoSource);
		_renderer.start();
		
		// Registered after the renderer starts, so each later surface callback reaches the new
		// renderer.
		tv.setSurfaceTextureListener(this);
		
		Ln.d("fc_video", "SCVideoSlotController.startRenderer() - done.");
		
		return true;
	}

	@Override
	public void stopRenderer() {
		Ln.d("fc_video", "SCVideoSlotController.stopRenderer() - this: %s", this);
		if(_renderer != null) {
			_renderer.halt();
		}		
			
	}
	
	@Override
	public SCVideoScaleType toggleScaleType() {
		if(_renderer == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoSlotController.toggleScaleType() - renderer is null!");
			return null;
		}
		return _renderer.toggleScaleType();
	}
}
