/*
 * Fills one contact row of a friend list from the controller's friend data: the name and its
 * color, a status line with text, color and a small icon, and the avatar picture. decorate checks
 * that the controller, context, data and view holder are present, then sets the title, status
 * text, status icon and picture in that order. The status icons are loaded from resources once and
 * kept in static Drawables that every decorator instance shares, sized to the status TextView's
 * line height. Subclasses can change icon resources, status visibility, text and color through the
 * protected hooks.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.decorator.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.groupcall.GroupCallTracker;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.DisplayNameStyleHolder;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemViewHolder;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public abstract class SCBaseFriendListItemDecorator<T extends IBaseContactListItemController<? extends IBaseContactListItemViewHolder>>
		extends SCBaseDecorator<T> 
		implements IDecorator<T> {

	/**
	 * Static caches shared by all instances and rows. Once a field is set, later calls reuse it,
	 * so the resource id and TextView passed on those calls no longer change it.
	 */
	private static Drawable iconOnlineVideo;
	private static Drawable iconOnline;
	private static Drawable iconOffline;
	
	// Scales the icon down to the text line height; icons smaller than the line keep their natural size
	private static void adjustIcon(Drawable icon, Context context, TextView tv){
		
        // Example: line height 40 and icon 60x80 give scale 0.5 and bounds 30x40. An icon 20 high
        // gives scale 2, so it keeps height 20 and scale 1.
        float scale = (float)tv.getLineHeight() / (float)icon.getIntrinsicHeight();

        int h = tv.getLineHeight();
        if(scale > 1){
        	h = icon.getIntrinsicHeight();
        	scale = 1;
        }
        
        icon.setBounds(0, 0, Math.round(icon.getIntrinsicWidth() * scale), h);		
	}
	
	/**
	 * Only a group whose status is ActiveGroup is looked up in the tracker by its id. Otherwise
	 * this returns null and the caller falls back to the plain status icon.
	 */
	private SCGroupCall getActiveGroupCall(SCFriendData data){
		if(data != null && data.getManager().isGroup() && data.getManager().getStatus() == SCOnlineStatus.ActiveGroup){
			return GroupCallTracker.getInstance().getItem(data.getId());
		}
		return null;		
	}
	
	/**
	 * A resource id of 0 means no icon: the icon getters return null for it instead of loading a
	 * Drawable.
	 */
	protected int getOfflineIcon(){
		return 0;
	}

	protected int getOnlineIcon(){
		return R.drawable.sc_std_icon_online;
	}	

	protected int getOnlineActiveIcon(){
		return R.drawable.ic_sc_friends_icon_onlinevideo;
	}	
	
	/**
	 * Returns null without caching when context is null or res is 0. Otherwise the Drawable is
	 * loaded and sized on the first call only.
	 */
	private static Drawable getIconOffline(Context context, TextView tv, int res){
		if(context == null || res == 0)
			return null;
		
		if(iconOffline == null){
	        iconOffline = context.getResources().getDrawable(res);
	        adjustIcon(iconOffline, context, tv);	        
		}
		
		return iconOffline;
	}

	
	private static Drawable getIconOnineVideo(Context context, TextView tv, int res){
		if(context == null || res == 0)
			return null;
		
		if(iconOnlineVideo == null){
	        iconOnlineVideo = context.getResources().getDrawable(res);
	        adjustIcon(iconOnlineVideo, context, tv);	        
		}
		return iconOnlineVideo;		
	}
	
	private static Drawable getIconOnline(Context context, TextView tv, int res){
		if(context == null || res == 0)
			return null;
		
		if(iconOnline == null){
	        iconOnline = context.getResources().getDrawable(res);
	        adjustIcon(iconOnline, context, tv);	        
		}
		return iconOnline;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the status view's space in the row layout while hiding it.
	 */
	protected int getOnlineStatusVisibility(SCFriendData data){
		boolean show = !hideOnlineStatus(data);
		return show ? View.VISIBLE : View.INVISIBLE;
	}
	
	/**
	 * Hook for subclasses. The base version returns false, so the status stays visible.
	 */
	protected boolean hideOnlineStatus(SCFriendData data){
		data.getManager().isTestCall();
		return false;
	}
	
	/**
	 * A non-empty custom status wins. Otherwise the text comes from the status enum's toString, or
	 * "-" when the friend has no status.
	 */
	protected String getStatusText(T controller){
		String statusText = null;
		
		final String status = controller.getData().getCustomStatus();
		
		if(!StringUtil2.isEmpty(status)){
			statusText = status;
		}
		else{
			SCOnlineStatus onlineStatus = controller.getData().getManager().getStatus();
			statusText = onlineStatus != null ? onlineStatus.toString() : "-";
		}

		
		return statusText;
	}
	

	/**
	 * Null status gives gray, an online status gives bright blue, and any other status gives
	 * sc_gray. Each color is read from resources on every call.
	 */
	protected int getStatusTextColor(T controller, SCOnlineStatus status){
		int color = 0;
		
		if(status == null){
			color = controller.getContext().getResources().getColor(R.color.gray);
		}
		else if(status.isOnline()){
			color = controller.getContext().getResources().getColor(R.color.sc_bright_blue);		
		}
		else{
			color = controller.getContext().getResources().getColor(R.color.sc_gray);		
		}	
		
		return color;
	}

	protected void onDecorateStatusIcon(T controller){
		// Rows whose holder has no status view get no icon or visibility change.
		if(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus() == null)
			return;

		Drawable icon = null;
		int visibility = getOnlineStatusVisibility(controller.getData());
		
		// An active group call decides the icon before the personal status: a video call gets the
		// video icon, any other call gets the plain online icon.
		SCGroupCall groupCall = getActiveGroupCall(controller.getData());
		if(groupCall != null){
			icon = groupCall.isVideoCall() ? 
				 	getIconOnineVideo(controller.getContext(), ((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus(), getOnlineActiveIcon()) : 
				 	getIconOnline(controller.getContext(), ((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus(), getOnlineIcon());
		}
		else{	
			final SCOnlineStatus status = controller.getData().getManager().getStatus();
			// A null status counts as Offline.
			switch (status != null ? status : SCOnlineStatus.Offline) {			
			// OnlineVideo gets the video icon, Offline (and a null status) gets no icon, and every
			// other status gets the plain online icon.
			case OnlineVideo:
			 icon = getIconOnineVideo(controller.getContext(), ((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus(), getOnlineActiveIcon());
				break;
			case Offline:
				icon = null;
				break;
			default:
			 icon = getIconOnline(controller.getContext(), ((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus(), getOnlineIcon());
				break;
			}
		}
		
		// Runs after onDecortateOnlineStatus in decorate, so the same status view first gets its
		// text and color, then its visibility and icon.
		setVisibility(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus(), visibility);
		setCompoundDrawables(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus(), icon, null, null, null);
	}
	
	protected void onDecortateOnlineStatus(T controller){
		final SCOnlineStatus status = controller.getData().getManager().getStatus();
		
		final String statusText = getStatusText(controller);		
		
		setText(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus(), statusText);

		// Like getStatusText, this accepts a null status.
		final int color = getStatusTextColor(controller, status);

		setTextColor(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemOnlineStatus(), color);
	}
	
	private void onDecorateTitle(T controller){
		DisplayNameStyleHolder.getInstance().getStyle();

		// A missing display name is shown as an empty title rather than passing null on.
		String title = StringUtil2.nullToEmpty(controller.getData().getDisplayName());
		
		setText(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemUserNameView(), title);
		setTextColor(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemUserNameView(), 
						controller.getContext().getResources().getColor(R.color.view_content_messages_list_item_title_contact_color));
	}
	
	private void onDecoratePicture(T controller){
		// Detaches this row's remote picture listener before a picture is chosen. setPictureByUrl
		// registers it again only when it has to start a download.
		SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());

		if(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemPicture() == null)
			return;

		if(controller.getData() != null){
			// Call-me links always get the fixed link picture and skip the URL lookup.
			if(SCProfileHandler.instance().isCallmeLink(controller.getData())){
				((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemPicture().setImageResource(R.drawable.sc_std_picture_callmelink_src);
				return;
			}
			
			String img = controller.getData().getManager().getImage(false);
			Ln.d("fc_tmp", "SCBaseFriendListItemDecorator.onDecoratePicture() - friend: %s, url: %s", controller.getData(), img);
			
			// With no stored image, a Facebook picture URL is built from the "fb" open id. If that
			// throws, img stays empty, so the else branch below also sets the default picture.
			if(StringUtil2.isEmpty(img)){
				try{
					img = ContactExtra.getFacebookPictureUrl(controller.getData().getManager().getOpenId("fb"), false);
				}
				catch(Exception e){
					e.printStackTrace();
					setDefaultPicture(controller);
				}
			}
			
			if(!StringUtil2.isEmpty(img)){
				setPictureByUrl(controller, img);
			}
			else{
				setDefaultPicture(controller);
			}
		}
		else{
			// A row without friend data shows the generic contact picture.
			setImageResource(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemPicture()  ,R.drawable.sc_std_picture_contact_src);
		}
	}
	
	private void setDefaultPicture(T controller){
		// user type 2 is a group
		if(controller.getData().getUserType() == 2){
			setImageResource(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemPicture(), R.drawable.sc_std_picture_group_src);
		}
		else{
			setImageResource(((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemPicture(), R.drawable.sc_std_picture_user_src);
		}		
	}
	
	private void setPictureByUrl(T controller, String img){
		
		// On a cache hit the listener is detached and called directly with the bitmap. On a miss
		// the user placeholder is shown at once and a remote load is requested with the listener,
		// if there is one.
		final Bitmap bmp = SCBitmapManager.instance().getCachedRemoteBitmap(img);
		if(bmp != null){
			SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
			controller.getRemotePictureListener().onRemoteBitmapLoaded(bmp, img);
		}
		else{
			((IBaseContactListItemViewHolder)controller.getViewHolder()).getItemPicture().setImageResource(R.drawable.sc_std_picture_user_src);				
			if(controller.getRemotePictureListener() != null){
				SCBitmapManager.instance().getRemoteBitmap(img, controller.getRemotePictureListener(), controller.getData());
			}
		}
	}
	
	@Override
	public void decorate(T controller) {
		// Any missing piece is logged, and the row is left as it was.
		if(controller == null || controller.getContext(false) == null || controller.getData() == null || controller.getViewHolder() == null){
			Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s", controller );
			return;
		}

		// The status text must be set before the status icon, since both write to the same status
		// view.
		onDecorateTitle(controller);
		onDecortateOnlineStatus(controller);
		onDecorateStatusIcon(controller);
		onDecoratePicture(controller);

	}

}
