/*
 * Resolves each child view it holds once, in the constructor, by asking the SCViewDescription for
 * the view registered under that view's VD_ index. The results are kept in final fields. The
 * IVideoCallViewHolder getters then hand those same view objects to controllers and decorators,
 * such as SCVideoCallDecorator, which set icons and statistics text on them.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.GlSurface;

public class SCVideoCallViewHolder extends SCBaseViewHolder implements IVideoCallViewHolder {
	
	/**
	 * Values come from nextVdIndex calls made in declaration order as the class initializes, so
	 * reordering these lines may change which value each constant gets.
	 */
	public static final int VD_SURFACE_PREVIEW = nextVdIndex();
	public static final int VD_FRAMELAYOUT = nextVdIndex();
	public static final int VD_SURFAcE_VIDEO = nextVdIndex();
	public static final int VD_CONTAINER_INFO = nextVdIndex();
	public static final int VD_CONTAINER_CONTROLS = nextVdIndex();
	public static final int VD_CONTAINER_SLOTS = nextVdIndex();
	public static final int VD_TEXT_CONNECTION = nextVdIndex();
	public static final int VD_TEXT_FPS = nextVdIndex();
	public static final int VD_TEXT_LOST_PACKETS = nextVdIndex();
	public static final int VD_TEXT_DATA_RATE = nextVdIndex();
	public static final int VD_TEXT_RESOLUTION = nextVdIndex();
	public static final int VD_TEXT_ENCODING_TIME = nextVdIndex();
	
	public static final int VD_BUTTON_FILL_SCREEN = nextVdIndex();
	public static final int VD_BUTTON_ROTATE_PREVIEW = nextVdIndex();
	public static final int VD_BUTTON_SPEAKER = nextVdIndex();
	public static final int VD_BUTTON_MIC = nextVdIndex();
	public static final int VD_BUTTON_TOGGLE_CAM = nextVdIndex();
	public static final int VD_BUTTON_HIDE = nextVdIndex();
	
	public static final int VD_IMAGE_QUALITY = nextVdIndex();
	
	public static final int VD_BUTTON_HANGUP = nextVdIndex();
	public static final int VD_PREVIEW_OVERLAY = nextVdIndex();

	/**
	 * Fields are final and set only in the constructor, and nothing re-resolves them later, so the
	 * holder stays tied to the parentView it was built from.
	 */
	private final FrameLayout _frameLayout;
	private final GlSurface _surfaceVideo;
	private final View _containerInfo;
	private final View _containerControls;
	private final RelativeLayout _containerSlots;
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
	
	public SCVideoCallViewHolder(View parentView, SCViewDescription vd) {
		// The description is passed to the base holder before any lookup.
		super(vd);
		
		// Each cast needs the view at that index to be of the named class or a subclass, otherwise
		// construction fails with ClassCastException. A null lookup result passes the cast and is
		// later returned as null.
		_frameLayout = (FrameLayout)vd.getView(parentView, VD_FRAMELAYOUT);
		// Kept as GlSurface so getItemSurfaceVideo returns it without a cast by the caller.
		_surfaceVideo = (GlSurface)vd.getView(parentView, VD_SURFAcE_VIDEO);
		_previewOverlay = vd.getView(parentView, VD_PREVIEW_OVERLAY);

		_containerInfo = vd.getView(parentView, VD_CONTAINER_INFO);
		_containerControls = vd.getView(parentView, VD_CONTAINER_CONTROLS);
		// Typed as RelativeLayout here and in getItemContainerSlots, unlike the other containers,
		// which stay plain View.
		_containerSlots = (RelativeLayout)vd.getView(parentView, VD_CONTAINER_SLOTS);

		_textConnection = (TextView) vd.getView(parentView, VD_TEXT_CONNECTION);
		_textFPS = (TextView) vd.getView(parentView, VD_TEXT_FPS);
		_textLostPackets = (TextView) vd.getView(parentView, VD_TEXT_LOST_PACKETS);
		_textDataRate = (TextView) vd.getView(parentView, VD_TEXT_DATA_RATE);
		_textResolution = (TextView) vd.getView(parentView, VD_TEXT_RESOLUTION);
		_textEncodingTime = (TextView) vd.getView(parentView, VD_TEXT_ENCODING_TIME);

		_buttonFillScreen = vd.getView(parentView, VD_BUTTON_FILL_SCREEN);
		_buttonRotatePreview = vd.getView(parentView, VD_BUTTON_ROTATE_PREVIEW);
		_buttonSpeaker = vd.getView(parentView, VD_BUTTON_SPEAKER);
		_buttonMic = vd.getView(parentView, VD_BUTTON_MIC);
		_buttonToggleCam = vd.getView(parentView, VD_BUTTON_TOGGLE_CAM);
		_buttonHide = vd.getView(parentView, VD_BUTTON_HIDE);
		
		_imageQuality = (ImageView) vd.getView(parentView, VD_IMAGE_QUALITY);


		_buttonHangup = vd.getView(parentView, VD_BUTTON_HANGUP);
	}

	/**
	 * Like every getter below, returns the view captured in the constructor, with no lookup or
	 * null check.
	 */
	@Override
	public View getItemButtonFillScreen() {
		return _buttonFillScreen ;
	}

	@Override
	public View getItemButtonHangup() {
		return _buttonHangup ;
	}

	@Override
	public View getItemButtonHide() {
		return _buttonHide ;
	}

	@Override
	public View getItemButtonMic() {
		return _buttonMic ;
	}

	@Override
	public View getItemButtonRotatePreview() {
		return _buttonRotatePreview ;
	}

	@Override
	public View getItemButtonSpeaker() {
		return _buttonSpeaker ;
	}

	@Override
	public View getItemPreviewOverlay() {
		return _previewOverlay ;
	}

	@Override
	public View getItemButtonToggleCam() {
		return _buttonToggleCam ;
	}

	@Override
	public View getItemContainerControls() {
		return _containerControls ;
	}

	@Override
	public View getItemContainerInfo() {
		return _containerInfo ;
	}

	@Override
	public RelativeLayout getItemContainerSlots() {
		return _containerSlots ;
	}

	@Override
	public View getItemFrameLayout() {
		return _frameLayout ;
	}

	@Override
	public ImageView getItemImageQuality() {
		return _imageQuality ;
	}

	@Override
	public GlSurface getItemSurfaceVideo() {
		return _surfaceVideo ;
	}

	@Override
	public TextView getItemTextConnection() {
		return _textConnection ;
	}

	/**
	 * Receives the received and sent amounts as kB text from SCVideoCallDecorator.
	 */
	@Override
	public TextView getItemTextDataRate() {
		return _textDataRate ;
	}

	@Override
	public TextView getItemTextEncodingTime() {
		return _textEncodingTime ;
	}

	/**
	 * SCVideoCallDecorator writes its fps string here: two formatted numbers joined by a slash.
	 */
	@Override
	public TextView getItemTextFPS() {
		return _textFPS ;
	}

	@Override
	public TextView getItemTextLostPackets() {
		return _textLostPackets ;
	}

	@Override
	public TextView getItemTextResolution() {
		// SCVideoCallDecorator fills this with the two width-by-height pairs it builds from the
		// camera settings.
		return _textResolution ;
	}
	 

}
