/*
 * Fills the group-detail views from a controller's group data. decorate checks the controller, its
 * view holder and its data, and loads the cached friend row for the group id from the database. It
 * then sets the name, online status, picture, moderator, edit button and secure checkbox, in that
 * order. The picture comes from a profile media file named after the image key: a missing file
 * triggers a download request through SCRichMessagingManager, and an existing one is decoded on
 * the controller's handler.
 */
package com.belmevia.sdk.pub.gui.groupdetail.decorator;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.UriUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailViewHolder;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SCGroupDetailDecorator extends SCBaseDecorator<IGroupDetailController> implements IGroupDetailDecorator {
	// ////////////////////////////////////////////////////////
	// IGroupDetailDecorator
	// ////////////////////////////////////////////////////////	

	@Override
	public void decorateEditButton(IGroupDetailController controller) {
		// Refreshes only the edit button, without the database lookup that decorate performs.
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null){
			return;
		}

		onDecorateEditButton(controller);
	}

	@Override
	public void decorate(IGroupDetailController controller) {
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null){
			return;
		}
		
		//Obtain the matching cached instance (if exists).
		SCFriendData frd = null;
		
		// The row is looked up by the group's id. If the query throws, the stack trace is printed
		// and nothing on screen is updated. A null frd is treated by onDecorateStatus as online,
		// and the other steps do not read it.
		try {
			frd = DatabaseHelper.getObservableDao(controller.getContext(), SCFriendData.class).queryForId(controller.getData().getId());
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}

		
		onDecorateName(controller, frd);
		onDecorateStatus(controller, frd);
		onDecoratePicture(controller);
		onDecorateModerator(controller, frd);
		onDecorateEditButton(controller);
		onDecorateSecureLock(controller);
	}

	// ////////////////////////////////////////////////////////
	// IGroupDetailDecorator
	// ////////////////////////////////////////////////////////
	@Override
	public void onDecorateSecureLock(IGroupDetailController controller) {
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null){
			return;
		}
		
		// The checkbox state comes from the controller's isSecureMessage, not from the stored
		// group row.
		final boolean isSecure = controller.isSecureMessage();
		Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecorateSecureLock() - isSecure: %b", isSecure);
		setChecked(controller.getViewHolder().getItemCheckboxSecure(), isSecure);
	}
	
	@Override
	public void onDecoratePicture(IGroupDetailController controller) {
		Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecoratePicture()");
		// When the holder has no picture view, nothing is drawn and the picture's clickability is
		// left as it is.
		if (controller.getViewHolder().getItemPicture() == null) {
			Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecoratePicture() - picture view is null!");
			return;
		}
		
		decoratePicture(controller, true);
		

		
		// Downloading a missing image is allowed here, and the picture is clickable only for
		// moderators.
		setClickable(controller.getViewHolder().getItemPicture(), controller.isModerator());	
	}

	// ////////////////////////////////////////////////////////
	// SCGroupDetailDecorator
	// ////////////////////////////////////////////////////////
	/**
	 * Decorate the group name.
	 * 
	 * @param controller The controller instance containing the data and the associated view holder
	 */
	protected void onDecorateName(IGroupDetailController controller, SCFriendData data) {
		if (controller.getViewHolder().getItemEditGroupName() == null) {
			return;
		}
		// The name comes from the SCFriendGroup, not the cached row, and the field is editable
		// only while the controller is in edit mode.
		setText(controller.getViewHolder().getItemEditGroupName(), controller.getData().getName());
		setEditable(controller.getViewHolder().getItemEditGroupName(), controller.isEditing());
	}

	/**
	 * Decorate the online status.
	 * 
	 * @param controller The controller instance containing the data and the associated view holder
	 */
	protected void onDecorateStatus(IGroupDetailController controller, SCFriendData data) {
		if (controller.getViewHolder().getItemTextOnlineStatus() == null) {
			return;
		}
		
		// Without a cached row the status defaults to Online; with one, SCOnlineStatus.create maps
		// the row's stored status value.
		SCOnlineStatus status = SCOnlineStatus.Online;
		
		if(data != null){
			status = SCOnlineStatus.create(data.getStatus());
		}

		
		// Online statuses are drawn in bright blue and all others in bright gray, with the text
		// taken from status.toString().
		final int color = status.isOnline() ? controller.getContext()
				.getResources().getColor(R.color.sc_bright_blue) : controller
				.getContext().getResources().getColor(R.color.sc_bright_gray);
		
		setTextColor(controller.getViewHolder().getItemTextOnlineStatus(), color);
		setText(controller.getViewHolder().getItemTextOnlineStatus(),  status.toString());
	}		
	
	/**
	 * Decorate the moderator.
	 * 
	 * @param controller The controller instance containing the data and the associated view holder
	 */
	protected void onDecorateModerator(IGroupDetailController controller, SCFriendData data) {
		// The moderator name is resolved by the group's manager using the controller's context.
		// The cached row is not used here.
		String moderator = controller.getData().getManager().getModeratorName(controller.getContext());
		setText(controller.getViewHolder().getItemTextModerator(), moderator);
	}
	
	/**
	 * Decorate the picture.
	 * 
	 * @param controller The controller instance containing the data and the associated view holder
	 */
	private void decoratePicture(final IGroupDetailController controller, boolean download) {
		Ln.d("fc_tmp",
				"SCGroupDetailDecorator.onDecoratePicture()");
		if(controller.getViewHolder() == null){
			return;
		}
		
		if(controller.getViewHolder().getItemPicture() == null){
			return;
		}
		
		try {
			final String imageKey = controller.getData().getImage();
			Ln.d("fc_tmp",
					"SCGroupDetailDecorator.onDecoratePicture() - imageKey: %s",
					imageKey);
			// With an empty image key, the default group drawable is shown and no file lookup or
			// download happens.
			if (StringUtil2.isEmpty(imageKey)) {
				onSetDefaultPicture(controller);
				return;
			}

			//Obtain the file name from the image key
			final String file = UriUtils.getUriHost(imageKey);
			Ln.d("fc_tmp",
					"SCGroupDetailDecorator.onDecoratePicture() - file: %s",
					file);

			//Obtain the file associated with the media.
			//If it doesn't exist, schedule a download
			//using the rich messaging manager.
			final File userPictureFile = MediaUtil.getProfileMediaFile(controller.getData().getId(), file);
			Ln.d("fc_tmp",
					"SCGroupDetailDecorator.userPictureFile() - file: %s",
					userPictureFile);
			// A missing file leaves the current picture unchanged. The download is requested only
			// when download is true, and this method returns without waiting for it.
			if (!userPictureFile.exists()) {
				if(download){
					tryDownloadImage(controller);
				}
				return;
			}
			
			// The stream is opened here but decoded and closed inside the Runnable posted to the
			// controller's handler. The close call runs in finally, so it also happens when
			// decoding throws.
			final InputStream stream = new BufferedInputStream(new FileInputStream(userPictureFile));
			
			controller.getHandler().post(new Runnable(){
				@Override
				public void run() {
					try {
						controller.getViewHolder().getItemPicture().setImageBitmap(BitmapFactory.decodeStream(stream));
					} finally {
						try {
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}			
			});

		} catch (Exception e) {
			e.printStackTrace();
			onSetDefaultPicture(controller);
		}

	}
	
	protected void onSetDefaultPicture(IGroupDetailController controller) {
		controller.getViewHolder().getItemPicture()
				.setImageResource(R.drawable.sc_std_picture_group_src);
	}

	private void onDecorateEditButton(IGroupDetailController controller) {
		final View vEdit = controller.getViewHolder().getItemButtonEdit();
				
		//Show the edit button only for moderators
		setVisibility(controller.getViewHolder().getItemButtonEdit(), controller.isModerator());
				
		final int defIcon = R.drawable.sc_content_edit;
		final int editIcon = R.drawable.sc_navigation_accept;
		
		// While editing, the button shows the accept icon, and otherwise the edit icon. An edit
		// view that is not an ImageView keeps its existing look.
		final int iconId = controller.isEditing() ? editIcon : defIcon;
		if(vEdit instanceof ImageView){
			setImageResource(vEdit, iconId);
		}
	}
	
	private void tryDownloadImage(IGroupDetailController controller){
		final String imageKey = controller.getData().getImage();
		
		Ln.d("fc_tmp", "DefaultGroupDetailDecorator.tryDownloadImage() - %s", imageKey);
		

		if (StringUtil2.isEmpty(imageKey)) {
			return;
		}
		
		final String file = UriUtils.getUriHost(imageKey);		
		final String absFile = MediaUtil.getProfileMediaFile(controller.getData().getId(), file).getAbsolutePath();
		
		// loadFile receives the original image key as the source and the absolute local path as
		// the target.
		SCRichMessagingManager.instance().loadFile(imageKey, absFile);
	}
}
