/*
 * Builds the filter menu for the friends list as a choice dialog. Each runnable keeps the friends
 * controller and either clears the filter or passes one single-bit mask to setFilterMask. build
 * adds five items in order: all, groups, online, recent and favorites, each with a title, a
 * summary and icon 0. The masks those items pass are 8, 4, 16 and 32, each a different bit.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;

public class DialogBuilderFriendFilter {
	
	/**
	 * Clears the filter rather than passing a mask.
	 */
	public static class AllRunnable extends BaseItemRunnable<IFriendsController> {
		
		public AllRunnable(IFriendsController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().clearFilter();
		}
	}
	
	public static class GroupsRunnable extends BaseItemRunnable<IFriendsController> {
		
		public GroupsRunnable(IFriendsController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(8);
		}
	}
	
	public static class OnlineRunnable extends BaseItemRunnable<IFriendsController> {
		
		public OnlineRunnable(IFriendsController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(4);
		}
	}

	public static class RecentRunnable extends BaseItemRunnable<IFriendsController> {
		
		public RecentRunnable(IFriendsController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(16);
		}
	}
	
	public static class FavoritesRunnable extends BaseItemRunnable<IFriendsController> {
		
		public FavoritesRunnable(IFriendsController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(32);
		}
	}
	
	public static class UnconfiremedRunnable extends BaseItemRunnable<IFriendsController> {
		
		public UnconfiremedRunnable(IFriendsController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().setFilterMask(2);
		}
	}
	
	/**
	 * All five items share the one controller passed in, so whichever item runs sets that
	 * controller's filter.
	 */
	public static SCChoiceDialog build(IFriendsController controller) {
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		
		// Mask values do not follow menu order: groups passes 8, while online, listed next, passes
		// 4.
		builder
			.addItem(R.string.sc_dlg_filter_friends_all_title, R.string.sc_dlg_filter_friends_all_summary, 0, new AllRunnable(controller))
			.addItem(R.string.sc_dlg_filter_friends_groups_title, R.string.sc_dlg_filter_friends_groups_summary, 0, new GroupsRunnable(controller))
			.addItem(R.string.sc_dlg_filter_friends_online_title, R.string.sc_dlg_filter_friends_online_summary, 0, new OnlineRunnable(controller))
			.addItem(R.string.sc_dlg_filter_friends_recent_title, R.string.sc_dlg_filter_friends_recent_summary, 0, new RecentRunnable(controller))
			.addItem(R.string.sc_dlg_filter_friends_favorites_title, R.string.sc_dlg_filter_friends_favorites_summary, 0, new FavoritesRunnable(controller));
		
		final SCChoiceDialog dlg = builder.build();
		
		return dlg;
	}

}
