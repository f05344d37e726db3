/*
 * Builds the filter menu for a message board as a choice dialog, one item per filter. Each nested
 * runnable keeps the board controller through BaseItemRunnable and, when its item runs, either
 * clears the filter or hands the controller one mask value. The masks are the single bits 1, 2, 4,
 * 8, 16 and 32, so no two items share a bit. build only wires items to runnables; what a mask
 * selects is decided by the controller.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.board.controller.IBoardController;

public class DialogBuilderBoardFilter {
	
	/**
	 * The only runnable here that passes no mask; it calls clearFilter instead of setFilterMask.
	 */
	public static class AllRunnable extends BaseItemRunnable<IBoardController> {
		
		public AllRunnable(IBoardController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().clearFilter();
		}
	}
	
	public static class ImagesRunnable extends BaseItemRunnable<IBoardController> {
		
		public ImagesRunnable(IBoardController controller) {
			super(controller);
		}

		@Override
		public void run() {
			// Mask 1; the sibling runnables below pass 2, 4, 8, 16 and 32 the same way, so a
			// further filter with its own bit would take 64.
			getController().setFilterMask(1);
		}
	}

	public static class VideosRunnable extends BaseItemRunnable<IBoardController> {
		
		public VideosRunnable(IBoardController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(2);
		}
	}
	
	public static class LocationsRunnable extends BaseItemRunnable<IBoardController> {
		
		public LocationsRunnable(IBoardController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(4);
		}
	}

	public static class AudioRunnable extends BaseItemRunnable<IBoardController> {
			
		public AudioRunnable(IBoardController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(8);
		}
	}

	public static class CallsRunnable extends BaseItemRunnable<IBoardController> {
		
		public CallsRunnable(IBoardController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(16);
		}
	}
	
	public static class MissedRunnable extends BaseItemRunnable<IBoardController> {
		
		public MissedRunnable(IBoardController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(32);
		}
	}
	
	/**
	 * The dialog uses the controller's context, and every item gets a title string, a summary
	 * string and icon 0. All seven runnables hold the same controller, so the mask that ends up
	 * set depends only on which item runs.
	 */
	public static SCChoiceDialog build(IBoardController controller) {
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		
		// Items appear in call order with All first; reordering these calls reorders the menu.
		builder
			.addItem(R.string.sc_dlg_filter_messages_all_title, R.string.sc_dlg_filter_messages_all_summary, 0, new AllRunnable(controller))
			.addItem(R.string.sc_dlg_filter_messages_images_title, R.string.sc_dlg_filter_messages_images_summary, 0, new ImagesRunnable(controller))
			.addItem(R.string.sc_dlg_filter_messages_videos_title, R.string.sc_dlg_filter_messages_videos_summary, 0, new VideosRunnable(controller))
			.addItem(R.string.sc_dlg_filter_messages_locations_title, R.string.sc_dlg_filter_messages_locations_summary, 0, new LocationsRunnable(controller))
			.addItem(R.string.sc_dlg_filter_messages_audio_title, R.string.sc_dlg_filter_messages_audio_summary, 0, new AudioRunnable(controller))
			.addItem(R.string.sc_dlg_filter_messages_calls_title, R.string.sc_dlg_filter_messages_calls_summary, 0, new CallsRunnable(controller))
			.addItem(R.string.sc_dlg_filter_messages_missed_title, R.string.sc_dlg_filter_messages_missed_summary, 0, new MissedRunnable(controller));
		
		final SCChoiceDialog dlg = builder.build();
		
		return dlg;
	}

}
