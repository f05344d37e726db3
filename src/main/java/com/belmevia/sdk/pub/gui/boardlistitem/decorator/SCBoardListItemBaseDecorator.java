/*
 * Fills the views of one board list item from its controller's event data: decorate checks the
 * controller, its data and its view holder, then sets the status icon, header and footer, header
 * extra, user picture and time in that order. The author label is resolved from the event
 * direction, the user id, the friend record and, for groups, a sender prefix in the description.
 * Pictures come from the image loader, and loadingImageKey is written by both picture setters and
 * read by their callbacks, so late results for an older key are ignored. Header and footer
 * visibility come from two flags set by the constructor or the setters.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.cache.store.KeyedSetStore;
import com.belmevia.sdk.media2.EventCache;
import com.belmevia.sdk.lib.util.device.ResourceUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.storage.SCImageLoader;
import com.belmevia.sdk.pub.util.StringUtil;

import java.text.DateFormat;
import java.util.Date;

public abstract class SCBoardListItemBaseDecorator<M extends IBoardListItemBaseController<V>, V extends IBoardListItemBaseViewHolder> 
																extends SCBaseDecorator<M>
																implements IBoardListItemBaseDecorator<M, V>{

	/**
	 * Built from the SDK context's resources when the decorator is created; used for the footer
	 * date and replaceable through setDateFormat.
	 */
	private DateFormat _dateFormat = ResourceUtils.createDateFormat(C2CallSdk.instance().getContext().getResources());
	/**
	 * Short time style in the default locale; only onDecorateTime uses it.
	 */
	private DateFormat _timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * Label shown as the author of outgoing events, read once at construction.
	 */
	private final String _authorMe = C2CallSdk.instance().getContext().getString(R.string.sc_std_label_author_me);
	private boolean _showFooter = true;
	public boolean _showHeader = true;
	/**
	 * Key of the latest picture request; download callbacks compare their key against it, so a
	 * download that finishes after a newer request does not overwrite the newer picture.
	 */
	protected String loadingImageKey = null; // <-- this is used to avoid mixing up images from the cache.


	/**
	 * @param showHeader if <b>true</b>, the header view is shown.
	 * @param showFooter if <b>true</b>, the footer view is shown.
	 */
	public SCBoardListItemBaseDecorator(final boolean showHeader, final boolean showFooter) {
		_showFooter = showFooter;
		_showHeader = showHeader;
	}

	private String getAuthor(final M controller) {
		return getAuthorName(controller);
	}
	
	/**
	 * Group messages carry the sender as a user id followed by colon, CR and LF at the start of
	 * the description. For example, "abc:\r\nHello" gives beg 3 and user id "abc", which the
	 * contact resolver turns into a display name. An empty description, or one without that
	 * separator, falls back to the group's own display name.
	 */
	private String getAuthorInGroup(final SCBoardEventData data) {
		final String raw = data.getDescription();
		if(!StringUtil2.isEmpty(raw)) {
			final int beg = raw.indexOf(":\r\n");
			if(beg < 0) {
				return data.getFriend().getManager().getDisplayName();
			}	
			
			String userid = raw.substring(0, beg);
			return C2CallSdk.contactResolver().getDisplayNameByUserid(userid, false);
		}
		
		return data.getFriend().getManager().getDisplayName();
	}
	
	/**
	 * Status 3 from the controller gives the error icon. Otherwise the bookmark icon is shown when
	 * the pair of friend id and event id is in the keyed set store, else 0, meaning no icon.
	 * localStatus is only logged here.
	 */
	private int getStatusIconForIncomingMessage(final M controller, int localStatus) {
		int status = controller.getMessageStatus();
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.getStatusIconForIncomingMessage() - %d / %d / %d", controller.getData().getStatus(), localStatus, status);
		if(status == 3) {
			return R.drawable.ic_sc_icon_msg_status_error;
		}
		else {
			if(KeyedSetStore.getInstance().contains(controller.getData().getManager().getFriendId(), controller.getData().getId()))
				return R.drawable.ic_sc_icon_msg_bookmark;
		}
		
		return 0;
	}
	
	/**
	 * Maps the local status of an outgoing message to a drawable: -2 and 3 give error, -1 and 1
	 * pending, 2 ok, 4 read and 5 payment; any other value leaves 0.
	 */
	private int getStatusIconForOutgoingMessage(final M controller, int localStatus) {
		int imageResource = 0;
		
		switch(localStatus) {
			case -2:
				imageResource = R.drawable.ic_sc_icon_msg_status_error;
				break;
				
			case -1:
				imageResource = R.drawable.ic_sc_icon_msg_status_pending_4;
				break;
				
			case 1:
				imageResource = R.drawable.ic_sc_icon_msg_status_pending_4;
				break;
				
			case 2:
				imageResource = R.drawable.ic_sc_icon_msg_status_ok;
				break;
				
			case 3:
				imageResource = R.drawable.ic_sc_icon_msg_status_error;
				break;
				
			case 4:
				imageResource = R.drawable.ic_sc_icon_msg_status_read;
				break;
				
			case 5:
				imageResource = R.drawable.ic_sc_icon_msg_status_payment;
				break;
				
			default:
				break;
		}		
		
		return imageResource;
	}

	/**
	 * Forwards to onDecorateStatusIcon, so subclasses that override that method also change this
	 * entry point.
	 */
	public void decorateStatusIcon(final M controller) {
		onDecorateStatusIcon(controller);
	}
	
	/**
	 * Returns an empty string without data and the "me" label for outgoing events. Otherwise it
	 * returns the raw user id when it is a plus-prefixed number, then the friend's display name,
	 * or for a user type 2 group the sender taken from the description.
	 */
	protected String getAuthorName(final M controller) {
		if(controller.getData() == null)
			return "";
		
		if(!controller.getData().getManager().getEventType().isIncoming()) {
			return _authorMe;
		}
		
		final String userid = controller.getData().getUserid();
		if(StringUtil2.isPlusPrefixedNumber(userid)) {
			return userid;
		}
		
		// When the event carries no friend, the friend is looked up by user id through the DAO; a
		// failing query is printed and treated as not found.
		SCFriendData friend = controller.getData().getFriend();
		if(friend == null) {
			try {
				friend = SCFriendData.dao().queryForId(userid);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(friend == null) {
			Ln.w("fc_tmp", "* * * Warning: SCBoardListItemBaseDecorator.getAuthor() - no friend found for user: %s", userid);
			// With no friend record at all, the localized "unknown" label is used.
			return C2CallSdk.context().getString(R.string.sc_std_label_unknown);
		}
		else {
			// user type 2: group
			if(friend.getUserType() == 2) {
				return getAuthorInGroup(controller.getData());
			}
			else {			
				return friend.getManager().getDisplayName();
			}
		}
	}
	
	public DateFormat getDateFormat() {
		return _dateFormat;
	}
	
	/**
	 * Group friends (user type 2) get the group placeholder; null and every other type get the
	 * user placeholder.
	 */
	public int getDefaultDrawable(final SCFriendData friend) {
		if(friend == null) 
			return R.drawable.sc_std_picture_user_src;
		
		return friend.getUserType() == 2 ? R.drawable.sc_std_picture_group_src : R.drawable.sc_std_picture_user_src;
	}

	/**
	 * Determines the text color resource use for the header view.
	 * May be overridden to decide which text color should be
	 * used.
	 * <br><br>
	 * This default implementation returns <br>
	 * <b>R.color.sc_board_incoming_text_header</b>
	 * for incoming events and <br>
	 * <b>R.color.sc_board_outgoing_text_header</b>
	 * for outgoing events.
	 *   
	 * @return the resource identifier of the color to be used.
	 */
	protected int getHeaderColorResource(final M vieWController) {
		// Only MessageIn and CallIn count as incoming here; every other event type takes the
		// outgoing color.
		final SCBoardEventType eventType = vieWController.getData().getManager().getEventType();
		final boolean incoming = eventType == SCBoardEventType.MessageIn || eventType == SCBoardEventType.CallIn;
		return incoming ? R.color.sc_board_incoming_text_header : R.color.sc_board_outgoing_text_header;
	}
	
	/**
	 * Returns the url of an image of an incoming message.
	 * By default, this returns the image of the sender
	 * of an incoming message.
	 * @param controller the board-list-item controller object.
	 * @param friend the friend to determine the image-url for.
	 */
	protected String getInomingPictureUrl(final M controller, final SCFriendData friend) {
		// Neither picture-URL hook is called by the decorating steps in this class, which load
		// pictures through setPictureByUserid.
		return friend.getManager().getImage(false); 
	}
	
	/**
	 * Returns the url of an image of an outgoing message.
	 * By default, this returns the profile image of the
	 * currently logged in user.
	 * @param controller the board-list-item controller object.
	 * @param friend the friend to determine the image-url for.
	 */
	protected String getOutgoingPictureUrl(final M controller, final SCFriendData friend) {
		return SCProfileHandler.instance().getImage(false);
	}

	public boolean isShowFooter() {
		return _showFooter;
	}

	public boolean isShowHeader() {
		return _showHeader;
	}

	/**
	 * The footer text is always filled with the timestamp formatted by _dateFormat; _showFooter
	 * only controls its visibility.
	 */
	public void onDecorateFooter(final M controller) {
		if(controller.getViewHolder() == null) 
			return;
		
		final Date date = new Date(controller.getData().getTimestamp());
		final String sDate = _dateFormat.format(date).toString();
		
		final TextView tv = controller.getViewHolder().getItemFooterView();
		setText(tv, sDate);
		setVisibility(tv, _showFooter);				
	}

	public void onDecorateHeader(final M controller) {
		if(controller.getViewHolder() == null) 
			return;

		// The author name is cut to 35 characters before it goes into the header.
		String text = StringUtil2.truncate(getAuthor(controller), 35);
		int color = getHeaderColorResource(controller);
		TextView tv = controller.getViewHolder().getItemHeaderView();
		setTextColor(tv, controller.getContext().getResources().getColor(color));
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateHeader() - author: %s", text);
		setText(tv, text);
		// Clears compound drawables left on the header by an earlier decoration, such as the call
		// icon; the call decorator sets its icon again after this runs.
		setCompoundDrawables(tv, null, null, null, null);
		setVisibility(tv, _showHeader);				
	}


	@Override
	public void onDecorateHeaderAndFooter(final M controller) {
		onDecorateHeader(controller);
		onDecorateFooter(controller);
	}
	
	@Override
	public void onDecorateHeaderExtra(final M controller) {
		// The extra header line is shown only when the user id is a plus-prefixed number, and then
		// it shows that user id; otherwise it is set to GONE.
		final String author = getAuthor(controller);
		final String text = StringUtil2.truncate(author, 35);
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateHeaderExtra() - text: %s ", text);
		final String nullSafeText = StringUtil2.nullToEmpty(text);
		final String userid = controller.getData().getUserid();
		final boolean displayUserid = StringUtil2.isPlusPrefixedNumber(userid);
		final V viewHolder = controller.getViewHolder();
		
		if(viewHolder == null) {
			Ln.w("fc_tmp", "* * * Warning: SCBoardListItemBaseDecorator.onDecorateHeaderExtra() - view holder is null!");
			return;
		}
		
		if(!displayUserid) {
			setVisibility(viewHolder.getItemHeaderExtraView(), View.GONE);
		}
		else {
			StringUtil2.truncate(userid, 35);
			
			setText(viewHolder.getItemHeaderExtraView(), userid);
			setVisibility(viewHolder.getItemHeaderExtraView(), View.VISIBLE);			
		}
	}
	
	

	
	/**
	 * May be overridden to decide how to set the picture of
	 * an incoming message.
	 * @param controller the board-list-item controller object.
	 * @param friend the friend to determine the image-url for.
	 */
	protected void onDecorateIncomingPicture(final M controller, final SCFriendData friend) {
		// For a group friend, the original sender's picture is used when a sender is recorded,
		// with the group placeholder as default because the event's friend is the group.
		if(friend.getUserType() == 2) {
			final String originalSender = controller.getData().getManager().getOriginalSender();
			if(originalSender != null) {
				this.setPictureByUserid(controller, originalSender, getDefaultDrawable(controller.getData().getFriend()));
				return;
			}
		}			
		this.setPictureByUserid(controller, friend.getId(), getDefaultDrawable(friend));
	}
	
	/**
	 * May be overridden to decide how to set the picture of
	 * an outgoing message.
	 * @param controller the board-list-item controller object.
	 * @param friend the friend to determine the image-url for.
	 */
	protected void onDecorateOutgoingPicture(final M controller, final SCFriendData friend) {
		// Outgoing items use the logged-in profile's user id and the user placeholder, whatever
		// friend is passed in.
		this.setPictureByUserid(controller, SCProfileHandler.instance().getProfileUserId(), getDefaultDrawable(null));
	}
	
	@Override
	public void onDecorateStatusIcon(final M controller) {
		int imageResource = 0;
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateStatusIcon() - %d", controller.getData().getStatus());
		if(controller.getViewHolder() == null) 
			return;
		
		// A status held in the event cache under the master id takes precedence over the status
		// stored with the event data.
		final String masterId = controller.getData().getManager().getMasterId();
		Integer localStatus =  EventCache.getInstance().getStatus(masterId);
		if(localStatus == null)
			localStatus =  controller.getData().getStatus();
        
		// Only MessageIn and MessageOut get an icon; for other event types imageResource stays 0.
		switch (controller.getData().getManager().getEventType()) 
		{
			case MessageIn:
				imageResource = getStatusIconForIncomingMessage(controller, localStatus);
				break;
				
			case MessageOut: 
				imageResource = getStatusIconForOutgoingMessage(controller, localStatus);
				break;
				
			default:
				break;
		}
		
		
		final ImageView v = controller.getViewHolder().getItemStatusIcon();
		setImageResource(v, imageResource);
	}
	
	/**
	 * Updates the "time"-text view.
	 * @param controller
	 */
	protected void onDecorateTime(final M controller) {
		if(controller.getViewHolder() == null) 
			return;
		
		// Uses the same timestamp as the footer, but in the short time style.
		Date jdate = new Date(controller.getData().getTimestamp());
		
		final String timeFormatted = _timeFormat.format(jdate);
		setText(controller.getViewHolder().getItemTime(), timeFormatted);		
	}
	
	
	@Override
	public void onDecorateUserPicture(final M controller) {
		// Detaches the controller's remote picture listener from the bitmap manager before a new
		// picture is chosen.
		SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
		if(controller.getViewHolder().getItemPicture() == null) return;
		
		final SCFriendData friend = controller.getData().getFriend();
		
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateUserPicture() - friend: %s", friend);

		// Without a friend, the default user picture is set and no load is started.
		if(friend == null) {
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_user_src);	
			return;
		}
				
		if(controller.getData().getManager().getEventType().isIncoming()) {
			onDecorateIncomingPicture(controller, friend);
		}
		else {
			onDecorateOutgoingPicture(controller, friend);			
		}
	}
	

	public void setDateFormat(final DateFormat dateFormat) {
		_dateFormat = dateFormat;
	}

	/**
	 * Chooses the group or user placeholder by user type; unlike getDefaultDrawable, it needs a
	 * non-null friend.
	 */
	public void setDefaultPicture(final M controller, final SCFriendData friend) {
		if(friend.getUserType() == 2) {
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_group_src);
		}
		else
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_user_src);			
	}

	/**
	 * Records the URL as the current key before the request. It then shows the bitmap if the
	 * loader returns one at once, or clears the image; a later success replaces it only if the key
	 * still matches.
	 */
	public void setPictureByUrl(final M controller, final String imageUrl) {
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.setPictureByUrl() - imageKey %s", imageUrl);
		this.loadingImageKey = imageUrl;
		final ImageView iv = controller.getViewHolder().getItemPicture();
		if(iv == null) 
			return;
		
		final Bitmap bitmap = SCImageLoader.getInstance().getProfileImageforKey(imageUrl, new SCImageLoader.SCImageLoaderListener() {	
			
			@Override
			public void imageDownloadSuccess(final String key, final Bitmap bitmap) {
				
				if(!loadingImageKey.equals(key)) {
					Ln.d("fc_bitmap", "Loaded Bitmap belongs to different userid!");
					return;
				}
				
				final Context context = iv.getContext();
				if(context instanceof Activity) {
					((Activity)context).runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							iv.setImageBitmap(bitmap);
						}
					});	
				}					
			}
			
			@Override
			public void imageDownloadProgress(final String key, final int progress) {
			}
			
			@Override
			public void imageDownloadFailed(final String key, final int errorCode, final String message) {
				final Context context = iv.getContext();
				if(context instanceof Activity) {
					((Activity)context).runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							// The key is checked inside the posted runnable, so a failure clears
							// the image only while its key is still current.
							if(!loadingImageKey.equals(key)) return;
							iv.setImageDrawable(null);
						}
					});	
				}					
			}
		}, true);
		
		if(bitmap != null)
			iv.setImageBitmap(bitmap);
        else
			iv.setImageDrawable(null);
	}

	public void setPictureByUserid(final M controller, final String userid, final int defaultResId) {
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.setPictureByUserid() - userid %s", userid);
		this.loadingImageKey = StringUtil.buildStr("userimage://", userid, ".jpg");
		final ImageView iv = controller.getViewHolder().getItemPicture();
		if(iv == null) 
			return;
		
		final Bitmap bitmap = SCImageLoader.getInstance().getProfileImageforUserid(userid, new SCImageLoader.SCImageLoaderListener() {	
			
			@Override
			public void imageDownloadSuccess(final String key, final Bitmap bitmap) {
				
				if(!loadingImageKey.equals(key)) {
					Ln.d("fc_bitmap", "Loaded Bitmap belongs to different userid!");
					return;
				}
				
				final Context context = iv.getContext();
				if(context instanceof Activity) {
					((Activity)context).runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							iv.setImageBitmap(bitmap);
						}
					});	
				}					
			}
			
			@Override
			public void imageDownloadProgress(final String key, final int progress) {
			}
			
			@Override
			public void imageDownloadFailed(final String key, final int errorCode, final String message) {
				final Context context = iv.getContext();
				if(context instanceof Activity) {
					((Activity)context).runOnUiThread(new Runnable() {						
						@Override
						public void run() {

							if(!loadingImageKey.equals(key)) return;
							final Resources r = iv.getResources();
							final Drawable d = r.getDrawable(defaultResId);
							iv.setImageDrawable(d);
						}
					});	
				}					
			}
		}, true);
		
		if(bitmap != null)
			iv.setImageBitmap(bitmap);
		else {
			final Resources r = iv.getResources();
			final Drawable d = r.getDrawable(defaultResId);
			iv.setImageDrawable(d);
		}
	}

	public void setShowFooter(final boolean show) {
		_showFooter = show;
	}

	public void setShowHeader(final boolean show) {
		_showHeader = show;		
	}	
		
	@Override
	public void decorate(final M controller) {
		// Returns with a log when the controller, its data or its view holder is missing. An
		// exception in any step is printed and skips the remaining steps.
		if(controller == null || controller.getData() == null) {
			Ln.e("fc_error", "* * * Error: BoardListItemBaseDecorator.decorate() - invalid data: %s", controller);
			return;
		}
		
		if(controller.getViewHolder() == null) {
			Ln.w("fc_tmp", "* * * Warning: SCBoardListItemBaseDecorator.decorate() - view holder is null for controller: %s", controller);
			return;
		}
		
		try {
			onDecorateStatusIcon(controller);		
			onDecorateHeaderAndFooter(controller);
			onDecorateHeaderExtra(controller);
			onDecorateUserPicture(controller);
			onDecorateTime(controller);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	

}
