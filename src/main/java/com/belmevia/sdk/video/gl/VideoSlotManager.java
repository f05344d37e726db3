/*
 * Keeps an ordered list of VideoSlots for a call and maps incoming frames to them by ssrc.
 * assignFrame looks for the slot already showing a stream. When assignment is allowed, it can
 * instead grow the list to the factory's layout for one more participant and fill the first free
 * slot. updateFromSlave later clears slots whose streams left the call info or went quiet, then
 * shrinks the list. layout and requestSlotRegionsUpdate read the same list to place slots on
 * screen and to report their rectangles to the master.
 */
package com.belmevia.sdk.video.gl;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCVideoCallRegion;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.IVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;
import com.belmevia.sdk.pub.video.SCVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.ScaleMethod;
import com.belmevia.sdk.core.video.gl.render.shader.SimpleShaderProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoSlotManager {
	//===========================================================================
	// Fields
	//===========================================================================
	private List<VideoSlot> slots = null;
	/**
	 * Shared by every slot this manager creates and handed to each one's ResolutionCachedLayout.
	 */
	private final TreeMap<SCResolution, Integer> slotResolutions = new TreeMap<SCResolution, Integer>();
	/**
	 * Kept so that slots created later by addSlots or assignSlot get the same shader program.
	 */
	private SimpleShaderProgram program = null;
	private boolean groupMode = false;
	
	//===========================================================================
	// Constructors
	//===========================================================================	
	public VideoSlotManager(int initialSize, boolean groupMode) {
		this.groupMode = groupMode;
		initSlots(initialSize);
		
	}

	/**
	 * Grows the list only when every slot holds state. For example, with 4 of 4 slots occupied it
	 * asks for a 5-person layout, and if that layout has 6 rectangles, addSlots(6) appends 2 empty
	 * slots. Returns false when a free slot already exists.
	 */
	synchronized private boolean ensureCapacity() {
		int current = countActiveSlots();
		if(current == this.slots.size()){
			IVideoCallLayoutFactory factory = C2CallSdk.videoCallLayoutFactory();
			ArrayList<float[]> layout = factory.getLayoutForGroup(current + 1, groupMode);
			return addSlots(layout.size());			
		}
		return false;
	}
	
	
	//===========================================================================
	// Getter/Setter
	//===========================================================================
	public synchronized void setProgram(SimpleShaderProgram program){
		this.program = program;
		for(VideoSlot slot : slots){
			if(slot != null)
				slot.getRenderer().setProgram(program);
		}
	}

	public void setGroupMode(boolean enabled) {
		this.groupMode = enabled;
	}

	//===========================================================================
	// Methods
	//===========================================================================	
	
	public synchronized boolean addSlots(int newSlotCount){
		if(newSlotCount <= this.slots.size())
			return false;
		
		int newSlots = newSlotCount - this.slots.size();
		for(int i = 0; i < newSlots; ++i){
			VideoSlot slot = new VideoSlot(this.slotResolutions);
			slot.getRenderer().setProgram(program);
			Ln.d("fc_video", "--- resize - Program: %s", program);
			
			this.slots.add(slot);
		}
		
		return true;
	}
	

	
	/**
	 * Null entries left by clearSlots and slots without state both count as free; returns -1 when
	 * no slot is free.
	 */
	public synchronized int findFreeSlot(){
		for(int i = 0; i < slots.size(); ++i){
			VideoSlot slot = slots.get(i);
			if(slot == null || slot.getState() == null)
				return i;			
		}
		return -1;
	}
	
	/**
	 * Counts slots that hold state, whatever their active flag.
	 */
	public synchronized int countActiveSlots(){
		int result = 0;
		for(VideoSlot slot : slots){
			if(slot != null && slot.getState() != null)
				result++;
		}
		return result;
	}
	
	@Override
	protected void finalize() throws Throwable {
		Ln.d("fc_video", "- - - - VideoSlotManager.finalzie()");
	}
	
	public int getSlotCount(){
		return this.slots.size();
	}
	
	/**
	 * Slots that are empty or lack a canvas or frame are skipped, but i still advances so each
	 * printed index matches the slot's list position.
	 */
	@Override
	public String toString() {
		int i = 0;
		final StringBuilder sb = new StringBuilder();		
		for(VideoSlot slot : slots){		
			if(slot == null || slot.getState() == null || slot.getState().getRenderer() == null	|| slot.getState().getFrame() == null){
				++i;
				continue;
			}
			FrameData frame = slot.getState().getFrame();
			sb.append("[" + i + "]");
			sb.append(slot.getState().toString());
			sb.append("(" );
			sb.append(frame == null ? "null" : frame.hashCode());
			sb.append(")/");
			if(slot.getState().getFrame().info != null){
				sb.append(slot.getState().getFrame().info.getWidth());
				sb.append("x");
				sb.append(slot.getState().getFrame().info.getHeight());
			}

			sb.append(", ");
			++i;
					
		}
		return sb.toString();
	}
	
	//===========================================================================
	// Private/Protected Methods
	//===========================================================================
	synchronized private void initSlots(int initialSize) {
		slots = Collections.synchronizedList(new ArrayList<VideoSlot>());
		addSlots(initialSize);
	}
	
	/**
	 * Overwrites the existing entry at index with a new slot and a new background layout; the
	 * canvas is null when no provider is given.
	 */
	synchronized public VideoSlot assignSlot(int index, long ssrc, CanvasProvider canvasProvider, final boolean active){
		GlVideoCanvas renderer = canvasProvider == null ? null : canvasProvider.getCanvas();
		VideoSlot slot = new VideoSlot(ssrc, renderer, active, this.slotResolutions);
		slot.getRenderer().setProgram(this.program);
		this.slots.set(index, slot);
		return slot;
	}


	/**
	 * When some slots are free, asks the factory for a layout sized to the occupied count. If that
	 * layout has fewer rectangles than the list, the list is rebuilt at that size through
	 * initSlots. Returns true whenever free slots existed, even if nothing shrank.
	 */
	synchronized private boolean trimToLayout() {
		boolean result = false;
		int current = countActiveSlots();
		

		if(current < slots.size()){
			IVideoCallLayoutFactory factory = C2CallSdk.videoCallLayoutFactory();
			ArrayList<float[]> layout = factory.getLayoutForGroup(current, groupMode);
			if(layout.size() < slots.size()){
				initSlots(layout.size());
			}
			result = true;
		}
		
		return result;
	}

	synchronized public VideoSlot getSlot(int slotIndex){
		return this.slots.get(slotIndex);
	}
	
	synchronized public VideoSlot getFirstActiveSlot() {
		for(VideoSlot slot : slots){
			if(slot == null || slot.getState() == null)
				continue;
			return slot;			
		}
		return null;
	}
	
	/**
	 * With allowAssign false this is a pure lookup that returns -1 for an unknown ssrc. Otherwise
	 * an unknown ssrc first grows a full list and then takes the first free slot, and -1 means no
	 * free slot remained.
	 */
	synchronized public int findOrAssignSlot(long ssrc, boolean allowAssign, CanvasProvider canvasProvider, boolean enabled){
		int result = indexOfSsrc(ssrc);
		
		if(allowAssign == false)
			return result;
	
		if(result >= 0)
			return result;

		ensureCapacity();

		result = findFreeSlot();
		if(result < 0)
			return -1;

		assignSlot(result, ssrc, canvasProvider, enabled);
		return result;
	}

	/**
	 * Storing the frame refreshes the slot's timestamp, which updateFromSlave uses for its
	 * 20-second timeout; focus is reapplied with every frame.
	 */
	synchronized public VideoSlot assignFrame(FrameData frame, boolean allowAssign, CanvasProvider canvasProvider, boolean enabled, boolean focused) {
		if(frame == null)
			return null;
		
		int slotIndex = findOrAssignSlot(frame.ssrc, allowAssign, canvasProvider, enabled);
		if(slotIndex < 0)
			return null;
		
		VideoSlot slot = this.slots.get(slotIndex);
		slot.getState().setFrame(frame);
		slot.getState().setFocused(focused);
		
		return slot;
	}

	/**
	 * Sets entries to null without shrinking the list, so the slot count stays and every slot
	 * becomes free.
	 */
	synchronized public void clearSlots() {
		for(int i = 0; i < slots.size(); ++i)
			slots.set(i, null);
	}

	synchronized public void clearFrames(boolean inactiveOnly) {
		// Active slots are cleared too: GlRenderer hands a drawn frame's buffer back after the
		// next draw of that slot, so a frame kept here would be drawn and handed back again.
		for(VideoSlot slot : slots){
			if(slot == null || slot.getState() == null)
				continue;
			slot.getState().setFrame(null);
		}
		
	}
	
	synchronized public void setScaleMethod(ScaleMethod scaleMethod){
		for(VideoSlot slot : slots){
			if(slot == null || slot.getState() == null || slot.getState().getRenderer() == null)
				continue;
			slot.getState().getRenderer().setScaleMethod(scaleMethod); 			
		}
		
	}	
	
	synchronized public void updateFromSlave(IVideoSlave videoSlave) {
		if(videoSlave == null)
			return;

		Map<Long, SCGroupCallStreamInfo> set = videoSlave.getGroupCallInfos();
		// Without call info nothing is cleared; the list is only trimmed to the occupied count.
		if(set == null){
			trimToLayout();
			return;
		}
		
		for(int i = 0; i < slots.size(); ++i){
			VideoSlot slot = slots.get(i);
			if(slot == null)
				continue;
			else if(slot.getState() != null && slot.getState().getSsrc() == Long.MIN_VALUE){	
				//Local video with ssrc Long.MIN_VALUE was filled into a slot
				//which actually should belong to the own published ssrc from slave
				slot.getState().setSsrc(videoSlave.getOwnSscr());
			}
			else if(slot.isActive()){
				// Only slots flagged active reach this branch, so inactive slots are never timed
				// out here.
				boolean remove = false;
				long diffToLastFrame = System.currentTimeMillis() - slot.getState().getTimestamp();
				if(diffToLastFrame > 20000){
					//Last frame was received more than 20 seconds ago
					remove = true;
				}
				// clear() keeps the slot in the list as a free entry; trimToLayout below then
				// decides whether the list shrinks.
				if(!set.containsKey(slot.getState().getSsrc()) || remove){
					slots.get(i).clear();
				}
								
			}
		}
		
		trimToLayout();
		
	}

	

	/**
	 * Copied under the lock so that requestSlotRegionsUpdate, which is not synchronized, can
	 * iterate over a snapshot.
	 */
	synchronized private List<VideoSlot> copySlots() {
		return new ArrayList<VideoSlot>(this.slots);
	}

	private int indexOfSsrc(long ssrc) {
		for(int i = 0; i < slots.size(); ++i){
			VideoSlot slot = slots.get(i);
			if(slot == null)
				continue;			
			if(slot.getState() == null)
				continue;

			if(ssrc == slot.getState().getSsrc())
				return i;			
		}
		return -1;
	}

	/**
	 * Without focus mode, only the first occupied slot's canvas is stretched to full screen and no
	 * slot background is rendered. With focus mode, each non-null slot i gets rectangle i of the
	 * layout for the current slot count, and a null rectangle is logged and skipped.
	 */
	public synchronized void layout(Context context, int width, int height, boolean focusModeEnabled) {
		if(focusModeEnabled == false){
			VideoSlot slot = getFirstActiveSlot();
	        if(slot != null && slot.getState() != null && slot.getState().getRenderer() != null)
	        	slot.getState().getRenderer().setVertexCoords(SCVideoCallLayoutFactory.FULL_SCREEN);
		}
		else{
			int slotCount = this.getSlotCount();
			ArrayList<float[]> layout = C2CallSdk.videoCallLayoutFactory().getLayoutForGroup(slotCount, this.groupMode);
			
			for(int i=0; i< this.slots.size(); ++i ){
				VideoSlot slot = this.getSlot(i);
				if(slot == null)
					continue;
			
				float[] rect = layout.get(i);
				if(rect == null){
					Ln.e("fc_video","* * * Error: No matching Slot layout found!");
					continue;
				}

				slot.render(context, width, height, rect);
			}			
		}
	}

	/**
	 * Builds one region for each occupied slot that has a canvas and whose ssrc appears in the
	 * slave's call info, pairing the canvas rectangle with that info, then passes the list to the
	 * master. Returns null without notifying the master when the slave, master or call info is
	 * missing.
	 */
	public ArrayList<SCVideoCallRegion> requestSlotRegionsUpdate(final IVideoSlave videoSlave, final int width, final int height) {
		if(videoSlave == null || videoSlave.getVideoMaster() == null){
			Ln.e("fc_video", "* * * Error: requestSlotRegionsUpdate() - slave is null: %s");
			return null;
		}
			
		ArrayList<SCVideoCallRegion> regions = new ArrayList<SCVideoCallRegion>(this.slots.size());
		Map<Long, SCGroupCallStreamInfo> infos = videoSlave.getGroupCallInfos();
        if(infos == null){
        	return null;
        }
        
        for(VideoSlot slot : copySlots()){
        	if(slot == null || slot.getState() == null || slot.getState().getRenderer() == null)
        		continue;
			SCVideoCallRegion region = null;
			SCGroupCallStreamInfo info = null;
			info = infos.get(slot.getState().getSsrc());
			if(info == null)
				continue;
			
			region = new SCVideoCallRegion();
			region.rect = slot.getState().getRenderer().getRect(width, height);
			region.info = info;
			regions.add(region);
        }
        
        videoSlave.getVideoMaster().onUpdateVideoSlots(regions);
        return regions;

	}


}
