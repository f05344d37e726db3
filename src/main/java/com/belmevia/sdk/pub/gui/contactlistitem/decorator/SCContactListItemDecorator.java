/*
 * Fills one contact-list row from the controller's friend data. decorate first checks that the
 * controller, its context, its data and its view holder are all present. It then runs five
 * protected steps in a fixed order: title, status colour, status text and icon, picture, and
 * favourite marker. Each step writes to the row's views through SCBaseDecorator helpers. The
 * online and video icons live in static fields shared by every instance and are loaded and sized
 * once. Pictures come from a default resource, a built-in resource, or a remote URL that
 * SCBitmapManager serves either from cache or asynchronously to the controller's listener.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.decorator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.groupcall.GroupCallTracker;
import com.belmevia.sdk.lib.util.DisplayNameStyleHolder;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.pool.FriendIndex;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.FavoriteManager;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

/**
 * This class implements the decorator for a contacts list item by implementing
 * a technique known as 'decorator pattern'.
 */
public class SCContactListItemDecorator<T extends IContactListItemController> extends SCBaseDecorator<T> implements
		IDecorator<T> {

	/**
	 * These are static, so all rows share one drawable of each kind. The bounds that adjustIcon
	 * sets on first load are kept for every later row, whatever view it uses.
	 */
	private static Drawable iconOnline, iconOnlineVideo;

	/**
	 * Hiding uses INVISIBLE rather than GONE, so the status view keeps its layout space. Since
	 * hideOnlineStatus returns false here, the status stays visible unless a subclass overrides
	 * that hook.
	 */
	protected int getOnlineStatusVisibility(SCFriendData data) {
		return hideOnlineStatus(data) ? View.INVISIBLE : View.VISIBLE;
	}

	/**
	 * The status view shows the contact's email, not the online state.
	 */
	private String getOnlineStatusText(final T controller) {
		return controller.getData().getEmail();
	}

	protected void onDecorateTitle(T controller) {

		DisplayNameStyleHolder.getInstance().getStyle();
		final String displayName = StringUtil2.nullToEmpty(controller.getData().getDisplayName());

		// The display name goes into the user-name view of the holder.
		SCBaseDecorator.setText(controller.getViewHolder().getItemUserNameView(), displayName);
	}


	/**
	 * Loads the online icon on the first call that has a context, sizing it to the given view's
	 * line height. Later calls return the cached drawable unchanged. With a null context it
	 * returns null, and the status view then gets no icon.
	 */
	private static Drawable getIconOnline(Context context, TextView view) {
		if (context == null)
			return null;

		if (iconOnline == null) {
			iconOnline = context.getResources().getDrawable(R.drawable.sc_std_icon_online);
			adjustIcon(iconOnline, context, view);
		}
		return iconOnline;
	}

	/**
	 * Loads the video icon with the same lazy, size-once caching as getIconOnline.
	 */
	private static Drawable getIconOnineVideo(Context context, TextView view) {
		if (context == null)
			return null;

		if (iconOnlineVideo == null) {
			iconOnlineVideo = context.getResources().getDrawable(R.drawable.ic_sc_friends_icon_onlinevideo);
			adjustIcon(iconOnlineVideo, context, view);
		}

		return iconOnlineVideo;
	}

	/**
	 * If the status's string form is empty, the status view is hidden and the method returns
	 * before any colour is applied. Otherwise the text colour is bright blue when isOnline is true
	 * and grey when it is not.
	 */
	protected void onDecortateOnlineStatus(T controller) {
		final SCOnlineStatus onlineStatus = controller.getData().getManager().getStatus();

		String sStatusText = onlineStatus.toString();

		if (StringUtil2.isEmpty(sStatusText)) {
			SCBaseDecorator.setVisibility(controller.getViewHolder().getItemOnlineStatus(), false);
			return;
		}

		if (sStatusText == null) {
			SCBaseDecorator.setText(controller.getViewHolder().getItemOnlineStatus(), sStatusText);
		}

		int color = onlineStatus.isOnline() ? controller.getContext().getResources()
				.getColor(R.color.sc_bright_blue) : controller.getContext().getResources().getColor(R.color.sc_gray);

		SCBaseDecorator.setTextColor(controller.getViewHolder().getItemOnlineStatus(), color);

	}

	/**
	 * Returns a tracked call only for user type 2 whose status is ActiveGroup. It looks the call
	 * up by friend id in GroupCallTracker, so it can still return null if no call is tracked. Null
	 * data also yields null.
	 */
	private SCGroupCall getActiveGroupCall(final SCFriendData data) {
		if (data != null && data.getUserType() == 2
				&& data.getManager().getStatus() == SCOnlineStatus.ActiveGroup) {
			return GroupCallTracker.getInstance().getItem(data.getId());
		}
		return null;

	}

	/**
	 * Returns early when there is no status view. Otherwise it sets the email text and picks one
	 * left-side icon. An active group call decides the icon first. After that the friend's status
	 * decides it, and visibility is applied last.
	 */
	protected void onDecorateStatusIcon(T controller) {

		final TextView tv = controller.getViewHolder().getItemOnlineStatus();
		if (tv == null) {
			return;
		}
		String sStatusText = getOnlineStatusText(controller);
		tv.setText(sStatusText);

		int visibility = getOnlineStatusVisibility(controller.getData());

		Drawable d = null;

		SCGroupCall groupCall = getActiveGroupCall(controller.getData());

		if (groupCall != null) {
			d = groupCall.isVideoCall() ? getIconOnineVideo(controller.getContext(), tv) : getIconOnline(
					controller.getContext(), tv);
		} else {
			// in case of local friends, indicate the friend is online whenever
			// we find it in our friend index
			switch (controller.getData().getManager().getStatus()) {
			// An Offline friend gets the online icon only when it is local and its email is in
			// FriendIndex. Otherwise it gets no icon.
			case Offline:
				d = controller.getData().getManager().isLocal()
						&& FriendIndex.getInstance().containsEmail(controller.getData().getEmail()) ? getIconOnline(
						controller.getContext(), tv) : null;
				break;

			case OnlineVideo:
				d = getIconOnineVideo(controller.getContext(), tv);
				break;

			// Every other status gets the plain online icon. This includes ActiveGroup when no
			// group call is tracked.
			default:
				d = getIconOnline(controller.getContext(), tv);
			}
		}

		SCBaseDecorator.setCompoundDrawables(tv, d, null, null, null);
		SCBaseDecorator.setVisibility(tv, visibility);
	}

	/**
	 * Scales the icon so its height fits the view's line height, never enlarging it past its
	 * intrinsic size, and keeps its aspect ratio. For example, with a line height of 40 and a
	 * 48x60 icon, fh is about 0.667, so h is 40 and w is round(32.0), which is 32. With a line
	 * height of 90, fh is 1.5, which is above 1, so the icon keeps its size of 48x60.
	 */
	private static void adjustIcon(final Drawable drawable, final Context context, final TextView view) {
		float fh = (float) (view.getLineHeight()) / (float) drawable.getIntrinsicHeight();
		int h = view.getLineHeight();
		if (fh > 1f) {
			h = drawable.getIntrinsicHeight();
			fh = 1f;
		}

		int w = Math.round(fh * drawable.getIntrinsicWidth());

		drawable.setBounds(0, 0, w, h);
	}

	/**
	 * Hides/Shows the favorite icon depending on the availability of the
	 * specific user within the local favorites.
	 */
	protected void onDecorateFavoriteIcon(final T controller) {
		if (controller == null)
			return;

		// Defaults to GONE, so the icon takes no space unless the id is non-empty and
		// FavoriteManager lists it.
		int visibility = View.GONE;

		final String id = controller.getData().getId();

		if (!StringUtil2.isEmpty(id)) {
			// show image if we are a favorite
			if (FavoriteManager.isFavorite(id)) {
				visibility = View.VISIBLE;
			}
		}

		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemFavoriteIcon(), visibility);
	}

	/**
	 * Deregisters the controller's remote-picture listener before anything else, even when there
	 * is no picture view. Then it chooses a picture. Local contacts get the default picture, and
	 * callme links get a fixed resource. Others use their image, falling back to the Facebook
	 * picture for the "fb" open id. Null data gets the contact placeholder.
	 */
	protected void onDecoratePicture(final T controller) {
		SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());

		if (controller.getViewHolder().getItemPicture() == null) {
			return;
		}

		if (controller.getData() != null) {

			if (controller.getData().getManager().isLocal()) {
				setPictureByContactContract(controller);
				return;
			}

			if (SCProfileHandler.instance().isCallmeLink(controller.getData())) {
				controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_callmelink_src);
				return;
			}

			String url = null;
			String picture = controller.getData().getManager().getImage(false);

			if (StringUtil2.isEmpty(picture)) {
				String fbid = controller.getData().getManager().getOpenId("fb");
				picture = ContactExtra.getFacebookPictureUrl(fbid, false);
			}

			if (!StringUtil2.isEmpty(picture)) {
				url = picture;
			}
			// url is only ever set to picture, so this test matches testing picture. Any non-empty
			// string goes to setPictureByUrl.
			if (StringUtil2.isEmpty(url) == false) {
				setPictureByUrl(controller, picture);
			} else {
				setDefaultPicture(controller);
			}
		}
		else {
			controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_contact_src);
		}
	}

	/**
	 * User type 2 gets the group picture, and every other type gets the user picture.
	 */
	private void setDefaultPicture(final T controller) {
		if (controller.getData().getUserType() == 2) {
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_group_src);
		}
		else {
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_user_src);
		}
	}

	/**
	 * Nothing is read from the contacts provider here. Local contacts get the same default picture
	 * as remote ones that have no image.
	 */
	private void setPictureByContactContract(
			T controller) {
		setDefaultPicture(controller);

	}

	/**
	 * On a cache hit, the listener is deregistered and then called directly, as if the load had
	 * just finished. Without a listener, the bitmap is set directly. On a miss, the user
	 * placeholder is shown and an async load is requested with the listener and the data. With no
	 * listener, no request is made and the placeholder stays.
	 */
	private void setPictureByUrl(T controller, String picture) {
		// get the bitmap synchronously in case we have in cache.
		Bitmap bitmap = SCBitmapManager.instance().getCachedRemoteBitmap(picture);
		if (bitmap != null) {
			// if we have it, simulate the bitmap listener response to already
			// use the views afterwards.
			SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
			if (controller.getRemotePictureListener() != null) {
				controller.getRemotePictureListener().onRemoteBitmapLoaded(bitmap, picture);
			} else {
				controller.getViewHolder().getItemPicture().setImageBitmap(bitmap);
			}
		} else {
			// else set a place holder and ask the bitmap manager to get the
			// bitmap async
			controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_user_src);
			if (controller.getRemotePictureListener() != null) {
				SCBitmapManager.instance().getRemoteBitmap(picture, controller.getRemotePictureListener(),
						controller.getData());
			}
		}

	}

	/**
	 * If any guard fails, it logs the controller and returns without touching any view.
	 */
	@Override
	public void decorate(T controller) {

		if (controller == null || controller.getContext(false) == null || controller.getData() == null
				|| controller.getViewHolder() == null) {
			Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s", controller);
			return;
		}
		onDecorateTitle(controller);
		onDecortateOnlineStatus(controller);
		// This step sets text and visibility on the same view as onDecortateOnlineStatus, and it
		// runs after that step, so its values are the ones left. Only the colour from the earlier
		// step survives.
		onDecorateStatusIcon(controller);
		onDecoratePicture(controller);
		onDecorateFavoriteIcon(controller);
	}

	/**
	 * This hook decides whether the status view is made INVISIBLE. It returns false here.
	 */
	protected boolean hideOnlineStatus(SCFriendData data) {
		return false;
	}

}
