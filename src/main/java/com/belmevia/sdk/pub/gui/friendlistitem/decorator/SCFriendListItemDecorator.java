/*
 * Fills a friend-list row from its controller's data. decorate checks the controller and then sets
 * the title, status text and colour, status icon, picture and favourite icon, in that order. The
 * status icons are loaded once into static drawables, scaled to the status line height, and then
 * reused by every row. Pictures come from SCImageLoader under a userimage key that is also stored
 * as the ImageView tag, so a download that finishes after the view was retagged is dropped.
 * Subclasses can change the texts, colours and icons through the protected hooks.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.decorator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.groupcall.GroupCallTracker;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.util.DisplayNameStyleHolder;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.storage.SCImageLoader;
import com.belmevia.sdk.pub.storage.SCUserImageStore;
import com.belmevia.sdk.pub.util.StringUtil;

public class SCFriendListItemDecorator<T extends IFriendListItemController> 
	extends SCBaseDecorator<T>
	implements IDecorator<T>{
	
	/**
	 * Shared by every row this decorator handles and holds the most recently requested image key.
	 * The download callback checks the key kept on its own picture view.
	 */
	protected String loadingImageKey = null;
	
	/**
	 * A non-empty custom status takes priority; otherwise the manager's status string is used, or
	 * "-" when the status is null.
	 */
	protected String getStatusText(T main) {
		final String customStatus = main.getData().getCustomStatus();
		if(!StringUtil2.isEmpty(customStatus))
			return customStatus;
		
		final SCOnlineStatus status = main.getData().getManager().getStatus();
		return status != null 
				? status.toString() 
				: "-";
	}
	
	
	/**
	 * Returns the tracked group call only for a group or broadcast whose status is ActiveGroup; it
	 * returns null in every other case, including null data.
	 */
	protected SCGroupCall getActiveGroupCall (SCFriendData data) {
		if(data != null && data.getManager().isGroupOrBroadcast()) {
			if(data.getManager().getStatus() == SCOnlineStatus.ActiveGroup) {
				return GroupCallTracker.getInstance().getItem(data.getId());
			}
		} 
		return null;
	}
	
	/**
	 * hideOnlineStatus returns false for every input, so this yields VISIBLE unless a subclass
	 * overrides that hook.
	 */
	protected int getOnlineStatusVisibility (SCFriendData data) {
		return hideOnlineStatus(data) 
				? View.INVISIBLE
				: View.VISIBLE;
	}
	
	protected boolean hideOnlineStatus(SCFriendData data) {
		if(data.getManager().isTestCall())
			return false;
		return false;
	}
	
	protected String getOnlineStatusText(T controller) {
		final SCFriendData data = controller.getData();
		// The checks run in order: unconfirmed friends come first, then local contacts, and only
		// then the manager status, with "-" when that status is null.
		if(!data.isConfirmed()) {
			return controller.getContext().getString(R.string.sc_friend_status_unconfirmed);
		} else if(data.getManager().isLocal()) {
			return controller.getContext().getString(R.string.sc_contact_status_local);
		} else {
			final SCOnlineStatus status = data.getManager().getStatus();
			return status != null 
				 ? status.toString()
				 : "-";
		} 
	}
	
	protected int getOnlineIcon () {
		return R.drawable.sc_std_icon_online;
	}
	
	protected int getOnlineActiveIcon () {
		return R.drawable.ic_sc_friends_icon_onlinevideo;
	}
	
	/**
	 * A resource id of 0 makes getIconOffline return null, so offline rows show no status icon.
	 */
	protected int getOfflineIcon () {
		return 0;
	}
	
	/**
	 * A null status is gray, an online status is bright blue, and any other status is sc_gray.
	 */
	protected int getStatusTextColor (T controller, SCOnlineStatus status) {
		if(status == null)
			return controller.getContext().getResources().getColor(R.color.gray);
		
		return status.isOnline() ? controller.getContext().getResources().getColor(R.color.sc_bright_blue)  : controller.getContext().getResources().getColor(R.color.sc_gray);
	}
	
	/**
	 * These static caches are shared by all decorator instances. Each is filled from the first
	 * context and text view that ask for it, and after that the cached drawable is returned
	 * whatever resId or text view is passed.
	 */
	private static Drawable __iconOnline;
	private static Drawable __iconOnlineVideo;
	private static Drawable __iconOffline;
	
	/**
	 * The icon is scaled to the text line height but never enlarged. Example: line height 20 and a
	 * 48x48 icon give scale 20/48, so h=20 and w=round(48*0.4167)=20. Line height 60 and a 40x40
	 * icon give scale 1.5, which is clamped to 1, so the bounds stay 40x40.
	 */
	private static void adjustIcon (Drawable d, Context context, TextView tv) {
		
		float scale = (float) tv.getLineHeight() / (float)d.getIntrinsicHeight();
		int h = tv.getLineHeight();
		if(scale > 1.0f) {
			scale = 1.0f;
			h = d.getIntrinsicHeight();
		}
		int w = Math.round((float)d.getIntrinsicWidth() * scale);
		d.setBounds(0, 0, w, h);
	}
	
	private static Drawable getIconOnline (Context context, TextView tv, int resId) {
		// Returns null before the cache is checked, so a null context or a resId of 0 never fills
		// the cache.
		if(context == null || resId == 0)
			return null;
		if(__iconOnline == null) {
			__iconOnline = context.getResources().getDrawable(resId);
			adjustIcon(__iconOnline, context, tv);
		}
		return __iconOnline;
	}
	
	private static Drawable getIconOnineVideo (Context context, TextView tv, int resId) {
		if(context == null || resId == 0)
			return null;
		if(__iconOnlineVideo == null) {
			__iconOnlineVideo = context.getResources().getDrawable(resId);
			adjustIcon(__iconOnlineVideo, context, tv);
		}
		return __iconOnlineVideo;
	}
	
	private static Drawable getIconOffline (Context context, TextView tv, int resId) {
		if(context == null || resId == 0)
			return null;
		if(__iconOffline == null) {
			__iconOffline = context.getResources().getDrawable(resId);
			adjustIcon(__iconOffline, context, tv);
		}
		return __iconOffline;
	}

	@Override
	public void decorate(T controller) {
		// Bails out with an error log when the controller, its context, its data or its view
		// holder is missing, so the onDecorate methods below can dereference all of them.
		if(controller == null 
			|| controller.getContext(false) == null 
			|| controller.getData() == null
			|| controller.getViewHolder() == null) {
			Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s", controller);
			return;
		}

		onDecorateTitle(controller);
		onDecortateOnlineStatus(controller);
		onDecorateStatusIcon(controller);
	
		onDecoratePicture(controller);
		
		onDecorateFavoriteIcon(controller);
		}

	protected void onDecorateTitle(T controller) {
		final NameOrder nameOrder = DisplayNameStyleHolder.getInstance().getStyle();
		String name = StringUtil2.nullToEmpty(controller.getData().getManager().getDisplayName(nameOrder));
		
		SCBaseDecorator.setText( controller.getViewHolder().getItemUserNameView(), name);
		SCBaseDecorator.setTextColor(controller.getViewHolder().getItemUserNameView(), controller.getContext().getResources().getColor(R.color.view_content_messages_list_item_title_contact_color));
	}
	
	protected void onDecortateOnlineStatus (T controller) {
		String statusText = getStatusText(controller);
		// An empty status text leaves the view's existing text in place; the colour is still
		// updated from the manager status.
		if(!StringUtil2.isEmpty(statusText))
			SCBaseDecorator.setText(controller.getViewHolder().getItemOnlineStatus(), statusText);
		
		int textColor = getStatusTextColor(controller, controller.getData().getManager().getStatus());
		SCBaseDecorator.setTextColor(controller.getViewHolder().getItemOnlineStatus(), textColor);
		
	}
	
	protected void onDecorateStatusIcon(T controller) {
		
		Drawable drawableRight = null;
		int visibility = getOnlineStatusVisibility (controller.getData());
		
		SCGroupCall groupCall = getActiveGroupCall(controller.getData());
		// An active group call overrides the manager status: a video call gets the video icon and
		// any other call gets the plain online icon.
		if(groupCall != null) {
			drawableRight = groupCall.isVideoCall()
					? getIconOnineVideo(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOnlineActiveIcon())
					: getIconOnline(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOnlineIcon());
			
		} else {
			SCOnlineStatus status = controller.getData().getManager().getStatus();
			// A null status is treated as Offline, and every status other than Offline and
			// OnlineVideo gets the online icon.
			switch (status != null ? status : SCOnlineStatus.Offline) {
			case Offline:
				drawableRight = getIconOffline(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOfflineIcon());
				break;
			case OnlineVideo:
				drawableRight = getIconOnineVideo(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOnlineActiveIcon());
				break;
			default:
				drawableRight = getIconOnline(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOnlineIcon());
				break;
			}
		}
		
		SCBaseDecorator.setCompoundDrawables(
				controller.getViewHolder().getItemOnlineStatus(), 
				drawableRight, null, null, null);
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemOnlineStatus(), visibility);
	}
	
	public void setPictureByUserid (final T controller, final String userid, final int defaultDrawable) {
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.setPictureByUserid() - userid %s", userid);
		
		// When the image store reports the picture as stale, the loader's cached profile image is
		// invalidated so the lookup below fetches it again.
		final boolean updateNeeded = SCUserImageStore.instance().isUpdateNeeded(controller.getData());
		Ln.d("fc_tmp", "SCFriendListItemDecorator.setPictureByUserid() - userid: %s, isUpdateNeeded: %b", controller.getData().getId(), updateNeeded);

		if(updateNeeded)
			SCImageLoader.getInstance().invalidateProfileImage(userid);
		
		final String imageKey = StringUtil.buildStr("userimage://", userid, ".jpg");
		// This one field is shared by every row, so it only holds the key requested most recently.
		loadingImageKey = imageKey;
		final ImageView imageView = controller.getViewHolder().getItemPicture();
		// Without a picture view nothing is loaded, although loadingImageKey has already been
		// updated.
		if(imageView == null)
			return;
		// The tag records which key this view currently shows; a recycled view gets a new tag when
		// it is decorated for another row.
		imageView.setTag(imageKey);
		
		final SCImageLoader.SCImageLoaderListener imageLoadListener = new SCImageLoader.SCImageLoaderListener() {
			
			@Override
			public void imageDownloadSuccess(String id, Bitmap bmp) {
				// The callback is ignored when it is for another key or the view has been retagged
				// since the request, so a late download never lands on a reused row.
				if(!imageKey.equals(id) || !imageKey.equals(imageView.getTag())) {
					Ln.d("fc_bitmap", "Loaded Bitmap belongs to different userid!");
					return;
				}
				Context context = imageView.getContext();
				// The view is updated on the UI thread through the Activity; if the view's context
				// is not an Activity, the bitmap is not shown.
				if(context instanceof Activity) {
					final Bitmap b = bmp;
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(b);
						}
					});
				}
			}
			
			@Override
			public void imageDownloadProgress(String arg0, int arg1) {
				
			}
			
			@Override
			public void imageDownloadFailed(String arg0, int arg1, String arg2) {
				// On failure the default drawable is shown, also posted on the UI thread and only
				// when the view's context is an Activity.
				Context context = imageView.getContext();
				if(context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Drawable d = imageView.getResources().getDrawable(defaultDrawable);
							imageView.setImageDrawable(d);
						}
					});
				}
			}
		};
		
		// A bitmap that is already available is shown at once; otherwise the default drawable is a
		// placeholder until the listener sets the downloaded image.
		final Bitmap bitmap = SCImageLoader.getInstance().getProfileImageforUserid(userid, imageLoadListener, true);
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			Drawable d = imageView.getResources().getDrawable(defaultDrawable);
			imageView.setImageDrawable(d);
		}
	}
		
	protected void onDecoratePicture (T controller) {
		if(controller.getViewHolder().getItemPicture() == null)
			return;
		
		if(controller.getData() != null) {
			//here set profile picture if exisiting
			if(SCProfileHandler.instance().isCallmeLink(controller.getData())) {
				controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_callmelink_src);
			} else if(controller.getData().getManager().isGroupOrBroadcast()) {
				setPictureByUserid(controller, controller.getData().getId(), R.drawable.sc_std_picture_group_src);
			} else {
				setPictureByUserid(controller, controller.getData().getId(), R.drawable.sc_std_picture_user_src);
			}
		} else {
			// decorate already rejects null data, so this branch is reached only when the method
			// is called directly.
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_contact_src);
		}

	}
	
	protected void onDecorateFavoriteIcon(T controller) {
		if(controller == null)
			return;
		
		// The favourite icon is shown only for a non-empty id, Normal list mode and a contact
		// marked favourite; otherwise it is GONE and takes no space.
		int visibility = StringUtil2.isEmpty(controller.getData().getId()) || 
							controller.getModus() != SCListModus.Normal || 
							controller.getData().getManager().isFavorite() == false
				? View.GONE
				: View.VISIBLE;
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemFavoriteIcon(), visibility);
	}
}
