/*
 * A VideoSlot pairs one screen position with an optional SlotState for the stream shown there, and
 * a slot whose state is null counts as free. render sends the same vertex rectangle to the
 * stream's canvas, if there is one, and to the slot's own ResolutionCachedLayout background. That
 * background is built once per slot and survives clear(). SlotState keeps the latest frame and the
 * time it arrived, and copies its focus flag onto the canvas through setEnabled2.
 */
package com.belmevia.sdk.video.gl;

import android.content.Context;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.video.FrameData;

import java.util.TreeMap;

public class VideoSlot {
	//===========================================================================
	// Inner Classes
	//===========================================================================	
	public static class SlotState{
		/**
		 * Set only at construction, so changing a slot's active flag means replacing its state.
		 */
		private final boolean active;
		private Long ssrc = null;
		private FrameData frame = null;
		private GlVideoCanvas renderer = null;
		/**
		 * Holds the construction time or the time of the last non-null frame; setFrame(null)
		 * leaves it unchanged, so clearing a frame does not reset it.
		 */
		private long timestamp = 0;
		private boolean focused = false;
		
		public SlotState(long ssrc, GlVideoCanvas renderer, boolean active){
			this.setSsrc(ssrc);
			this.setRenderer(renderer);
			this.active = active;
			timestamp = System.currentTimeMillis();
		}

		/**
		 * Applies the current focus flag to the new canvas, so a canvas passed to the constructor
		 * starts disabled because focused is still false.
		 */
		public void setRenderer(GlVideoCanvas renderer) {
			this.renderer = renderer;
			if(renderer != null){
				renderer.setEnabled2(focused);
			}
		}

		public GlVideoCanvas getRenderer() {
			return renderer;
		}

		public void setFrame(FrameData frame){
			this.frame = frame; 
			
			if(frame != null){
				timestamp = System.currentTimeMillis();
			}
		}
		
		public FrameData getFrame(){return frame;}
		public long getTimestamp(){return timestamp; }
		public Long getSsrc() {
			return ssrc;
		}
		@Override
		public String toString(){
			return getSsrc().toString();
		}

		public void setSsrc(Long ssrc) {
			this.ssrc = ssrc;
		}
		
		public boolean isActive(){
			return this.active;
		}

		public void setFocused(boolean focused) {
			this.focused = focused;
			if(renderer != null){
				renderer.setEnabled2(focused);
			}
		}
	}
	
	//===========================================================================
	// Fields
	//===========================================================================
	final private ResolutionCachedLayout renderer;
	private SlotState state = null;

	//===========================================================================
	// Constructor
	//===========================================================================	
	public VideoSlot(TreeMap<SCResolution, Integer> map){
		// An empty slot: state stays null, so the manager treats it as free.
		renderer = new ResolutionCachedLayout(R.drawable.sc_videocall_slot_background, map);
	}
	
	public VideoSlot(long ssrc, GlVideoCanvas renderer, boolean active, TreeMap<SCResolution, Integer> map){
		state = new SlotState(ssrc, renderer, active);
		this.renderer = new ResolutionCachedLayout(R.drawable.sc_videocall_slot_background, map);
	}

	//===========================================================================
	// Methods
	//===========================================================================
	
	public void render(final Context context, final int width, final int height, final float[] vertices){
		if(state != null && state.getRenderer() != null){
			state.getRenderer().setVertexCoords(vertices);
		}

		if(renderer != null){
			renderer.setVertices(vertices, width, height);
			renderer.updateTexture(context, width, height);
		}
	}

	/**
	 * Drops only the stream state; the background layout stays for reuse.
	 */
	public void clear() {
		state = null;
	}

	public ResolutionCachedLayout getRenderer() {
		return this.renderer;
	}
	
	public SlotState getState() {
		return state;
	}

	public boolean isActive() {
		if(state == null)
			return false;
		return state.isActive();
	}
	
}
