/*
 * Resolves and holds the views of the video chat screen for its controller. The constructor first
 * collects the video slots, then fetches each fixed view by its description index and casts it to
 * the widget type its getter returns, and finally logs the view tree. Video slots are not fetched
 * by a single index. Every ViewGroup whose resource entry name starts with the entry name of the
 * VD_SLOT_VIDEO id counts as a slot, and the slots are kept in name order.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.ViewTreeWalker;
import com.belmevia.sdk.lib.util.device.ViewUtil2;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SCVideoChatViewHolder extends SCBaseViewHolder implements IVideoChatViewHolder {

	/**
	 * Each index comes from nextVdIndex in declaration order, because static fields initialise top
	 * to bottom, so reordering these lines changes their values.
	 */
	public static final int VD_SLOT_PREVIEW 				= nextVdIndex();
	/**
	 * Not fetched with getView here; onInitVideoSurfaces only uses its id, whose entry name
	 * becomes the prefix that marks video slots.
	 */
	public static final int VD_SLOT_VIDEO 					= nextVdIndex();
	public static final int VD_CONTAINER_INFO 				= nextVdIndex();
	public static final int VD_CONTAINER_CONTROLS 			= nextVdIndex();
	public static final int VD_CONTAINER_SLOT_LAYOUT 		= nextVdIndex();

	public static final int VD_TEXT_CONNECTION 				= nextVdIndex();
	public static final int VD_TEXT_FPS 					= nextVdIndex();
	public static final int VD_TEXT_LOST_PACKETS 			= nextVdIndex();
	public static final int VD_TEXT_DATA_RATE 				= nextVdIndex();
	public static final int VD_TEXT_RESOLUTION 				= nextVdIndex();
	public static final int VD_TEXT_ENCODING_TIME 			= nextVdIndex();

	public static final int VD_BUTTON_FILL_SCREEN 			= nextVdIndex();
	public static final int VD_BUTTON_ROTATE_PREVIEW 		= nextVdIndex();
	public static final int VD_BUTTON_SPEAKER 				= nextVdIndex();
	public static final int VD_BUTTON_MIC 					= nextVdIndex();
	public static final int VD_BUTTON_TOGGLE_CAM 			= nextVdIndex();
	public static final int VD_BUTTON_HIDE 					= nextVdIndex();
	public static final int VD_IMAGE_QUALITY 				= nextVdIndex();
	public static final int VD_BUTTON_HANGUP 				= nextVdIndex();
	
	public static final int VD_PREVIEW_OVERLAY				= nextVdIndex();
	
	

	private final ViewGroup _previewSlot;
	private final ViewGroup _containerSlotLayout;
	/**
	 * Not final because onInitVideoSurfaces assigns it from the constructor; it stays an empty
	 * list when the slot id is invalid.
	 */
	private List<ViewGroup> _videoSlots;
	private final View _containerInfo;
	private final View _containerControls;

	private final TextView _textConnection;
	private final TextView _textFPS;
	private final TextView _textLostPackets;
	private final TextView _textDataRate;
	private final TextView _textResolution;
	private final TextView _textEncodingTime;

	private final View _buttonFillScreen;
	private final View _buttonRotatePreview;
	private final View _buttonSpeaker;
	private final View _buttonMic;
	private final View _buttonToggleCam;
	private final View _buttonHide;
	private final ImageView _imageQuality;
	private final View _buttonHangup;
	
	private final View _previewOverlay;

	// -----------------------------------------------------

	public SCVideoChatViewHolder(View view, SCViewDescription vd) {
		super(vd);

		// Runs before the fixed lookups; a subclass override of this protected method runs before
		// that subclass's own constructor body.
		onInitVideoSurfaces(view, vd);
		// A view of a different widget type makes these casts throw ClassCastException, while a
		// null result passes through the cast unchanged.
		this._previewSlot = (ViewGroup) vd.getView(view, VD_SLOT_PREVIEW);
		this._containerSlotLayout = (ViewGroup) vd.getView(view, VD_CONTAINER_SLOT_LAYOUT);
		this._containerInfo = vd.getView(view, VD_CONTAINER_INFO);
		this._containerControls = vd.getView(view, VD_CONTAINER_CONTROLS);
		this._textConnection = (TextView) vd.getView(view, VD_TEXT_CONNECTION);
		this._textFPS = (TextView) vd.getView(view, VD_TEXT_FPS);
		this._textLostPackets = (TextView) vd.getView(view, VD_TEXT_LOST_PACKETS);
		this._textDataRate = (TextView) vd.getView(view, VD_TEXT_DATA_RATE);
		this._textResolution = (TextView) vd.getView(view, VD_TEXT_RESOLUTION);
		this._textEncodingTime = (TextView) vd.getView(view, VD_TEXT_ENCODING_TIME);
		this._buttonFillScreen = vd.getView(view, VD_BUTTON_FILL_SCREEN);
		this._buttonRotatePreview = vd.getView(view, VD_BUTTON_ROTATE_PREVIEW);
		this._buttonSpeaker = vd.getView(view, VD_BUTTON_SPEAKER);
		this._buttonMic = vd.getView(view, VD_BUTTON_MIC);
		this._buttonToggleCam = vd.getView(view, VD_BUTTON_TOGGLE_CAM);
		this._buttonHide = vd.getView(view, VD_BUTTON_HIDE);
		this._imageQuality = (ImageView) vd.getView(view, VD_IMAGE_QUALITY);
		this._buttonHangup = vd.getView(view, VD_BUTTON_HANGUP);
		this._previewOverlay = vd.getView(view, VD_PREVIEW_OVERLAY);
		
		// Logs the whole view tree at debug level under the fc_video tag.
		Ln.d("fc_video", "SCVideoChatViewHolder.SCVideoChatViewHolder() - hierarchy: \n%s", ViewUtil2.describeViewTree(view));
	}

	// -----------------------------------------------------
	// GETTER
	// -----------------------------------------------------

	@Override
	public View getItemButtonFillScreen() {
		return this._buttonFillScreen;
	}

	@Override
	public View getItemButtonHangup() {
		return _buttonHangup;
	}

	@Override
	public View getItemButtonHide() {
		return _buttonHide;
	}

	@Override
	public View getItemButtonMic() {
		return _buttonMic;
	}

	@Override
	public View getItemButtonRotatePreview() {
		return _buttonRotatePreview;
	}

	@Override
	public View getItemButtonSpeaker() {
		return _buttonSpeaker;
	}

	@Override
	public View getItemButtonToggleCam() {
		return _buttonToggleCam;
	}

	@Override
	public View getItemContainerControls() {
		return _containerControls;
	}

	@Override
	public View getItemContainerInfo() {
		return _containerInfo;
	}

	@Override
	public ViewGroup getItemContainerSlotLayout() {
		return _containerSlotLayout;
	}

	@Override
	public ImageView getItemImageQuality() {
		return _imageQuality;
	}

	@Override
	public View getItemPreviewOverlay() {
		return _previewOverlay;
	}
	
	@Override
	public ViewGroup getItemPreviewSlot() {
		return _previewSlot;
	}

	@Override
	public TextView getItemTextConnection() {
		return _textConnection;
	}

	@Override
	public TextView getItemTextDataRate() {
		return _textDataRate;
	}

	@Override
	public TextView getItemTextEncodingTime() {
		return _textEncodingTime;
	}

	@Override
	public TextView getItemTextFPS() {
		return _textFPS;
	}

	@Override
	public TextView getItemTextLostPackets() {
		return _textLostPackets;
	}

	@Override
	public TextView getItemTextResolution() {
		return _textResolution;
	}

	@Override
	public List<ViewGroup> getItemVideoSlots() {
		// Returns the field itself rather than a copy; it is empty when the slot id was invalid or
		// no group matched.
		return _videoSlots;
	}

	// -----------------------------------------------------

	// Collects every view group whose resource name starts with the video slot's name, sorted by name.
	protected void onInitVideoSurfaces(View root, SCViewDescription vd) {
		// Created before any check, so the list exists even when the early return below is taken.
		this._videoSlots = new ArrayList<>();

		final int id = vd.getViewId(VD_SLOT_VIDEO);
		// Both 0 and View.NO_ID mean no usable id, and getResourceEntryName would throw
		// Resources.NotFoundException for either, so the method logs an error and leaves no slots.
		if(id == 0 || id == View.NO_ID) {
			Ln.e("fc_error", "* * * Error: SCVideoChatViewHolder.onInitVideoSurfaces() - invalid view id: %d", id);
			return;
		}
		// The entry name becomes the match prefix; for example, a name slot_video also matches
		// slot_video_1, slot_video_2 and slot_video_extra.
		final String viewName = root.getContext().getResources().getResourceEntryName(id);
		Ln.d("fc_tmp", "SCVideoChatViewHolder.onInitVideoSurfaces() - view id: %d (%s)", id, viewName);
		
		
		ViewTreeWalker.create(new ViewTreeWalker.ViewVisitor() {
			
			// Keyed by entry name, so slots come out in string order, where slot_video_10 sorts
			// before slot_video_2; a second group with the same name replaces the first.
			final TreeMap<String, ViewGroup> _tmpMap = new TreeMap<>();
		
			@Override
			public void process(View view) {
				// A view without an id has no entry name to compare, so it is skipped before any
				// resource lookup.
				if(view.getId() == View.NO_ID) 
					return;
				
				// Only ViewGroups qualify because slots are held as ViewGroup; a plain View with a
				// matching name is ignored.
				if(view instanceof ViewGroup) {

					final String name;
					try {
						name = view.getContext().getResources().getResourceEntryName(view.getId());
					} catch (Resources.NotFoundException e) {
						// A runtime-assigned id has no entry name to match.
						return;
					}
					// startsWith also accepts the exact name, so the VD_SLOT_VIDEO view itself
					// becomes a slot when it is a ViewGroup.
					if(name != null && name.startsWith(viewName)) {
						Ln.d("fc_tmp", "SCVideoChatViewHolder.process() - found video view: %s", name);
						_tmpMap.put(name, (ViewGroup)view);
					}
				}
			}
			
			@Override
			public void onFinish() {
				Ln.d("fc_tmp", "SCVideoChatViewHolder.onFinish() - surfaces: %s", _tmpMap);
				// Copies the groups in key order, which fixes the slot order seen by
				// getItemVideoSlots.
				_videoSlots.addAll(_tmpMap.values());
			}
			
		}).walk((ViewGroup)root);
	}
}
