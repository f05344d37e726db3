/*
 * Fills the profile screen from the controller's data. decorate checks that the controller, view
 * holder and data exist, then calls one onDecorate step per control. Names, phone numbers, email,
 * own number, DID and credit are set on the calling thread. The picture is loaded in a
 * SimpleAsyncTask, which reuses an existing profile media file or otherwise downloads one through
 * SCDownloadManager, and falls back to a default drawable posted through the controller's handler.
 */
package com.belmevia.sdk.pub.gui.profile.decorator;

import android.graphics.BitmapFactory;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.UriUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Keeps no fields; all state comes from the controller passed to each call.
 */
public class SCProfileDecorator extends SCBaseDecorator<IProfileController>
		implements IProfileDecorator {




	/**
	 * Posts to the controller's handler because it is reached from getOrDownloadUserPicture, which
	 * onDecoratePicture calls in doInBackground. The view change then runs on the handler's thread
	 * rather than inside the background call.
	 */
	private void setDefaultPicture(final IProfileController controller) {
		controller.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(controller != null && controller.getViewHolder() != null) {
					setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_contact_src);
				}
			}
		});
		
	}

	/**
	 * Starts a download of the large image URI to the profile media path for this user id and host
	 * type. A non-empty key returned by startDownload is taken as the path of the saved file, and
	 * that key, not outpath, is used to build the File. An empty URI or an empty key yields null.
	 */
	private File tryDownloadImage(IProfileController controller) {
		String realImageUri = controller.getData().getLargeImage();
		Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - %s", realImageUri);
		if (StringUtil2.isEmpty(realImageUri)) {
			return null;
		}
		String type = UriUtils.getUriHost(realImageUri);
		final String outpath = MediaUtil
				.getProfileMediaFile(controller.getData().getId(), type)
				.getAbsolutePath();
		String key = SCDownloadManager.instance().startDownload(realImageUri,
				outpath, SCDownloadType.UserImage, null, false, null);
		if (!StringUtil2.isEmpty(key)) {
			Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - Download success: %s",
					key);
			return new File(key);
		} else {
			Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - Download failed; key: %s",
					realImageUri);
		}
		return null;
	}

	
	/**
	 * Resolves the picture file in three cases. An empty large image URI sets the default picture
	 * and returns null. An existing media file for the id and host type is returned without a
	 * download. Otherwise the result of tryDownloadImage is returned, and a null from it comes
	 * back without the default picture being set. Any exception is printed and ends in the default
	 * picture and null.
	 */
	public File getOrDownloadUserPicture(IProfileController controller) {
		try {
			Ln.d("fc_tmp", "SCProfileDecorator.getOrDownloadUserPicture() - %s", controller.getData().toXml());
			final String realImageUri = controller.getData().getLargeImage();
			if(StringUtil2.isEmpty(realImageUri)) {
				setDefaultPicture(controller);
				return null;
			}
			String type = UriUtils.getUriHost(realImageUri);
			
			File fi = MediaUtil.getProfileMediaFile(controller.getData().getId(), type);
	
			if (fi.exists() == false) {
				fi = tryDownloadImage(controller);
			}
			return fi;
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		setDefaultPicture(controller);
		return null;
	}
	
	
	@Override
	public void onDecorateCallerId(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateCallerId() - %s, item: %s", controller.getData().getOwnNumber(), controller.getViewHolder().getItemButtonOwnNumber());
		setText(controller.getViewHolder().getItemButtonOwnNumber(), controller.getData().getOwnNumber());
	}

	@Override
	public void onDecorateCredit(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateCredit()");
		// Credit comes from SCCoreFacade, not from the profile data. When it is null the button
		// keeps whatever text it had; otherwise it shows credit.toString().
		SCCredit credit = SCCoreFacade.instance().getCredit();
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateCredit() - credit: %s", credit);
		if(credit == null) {
			return;
		}
		setText(controller.getViewHolder().getItemButtonCredit(), credit.toString());
	}

	@Override
	public void onDecorateDID(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateDID() - %s, item: %s", controller.getData().getDidNumber(), controller.getViewHolder().getItemButtonManageDID());
		String did = controller.getData().getDidNumber();
		// An empty DID number is replaced by the sc_profile_did_default_text string, so the button
		// shows that string instead of an empty value.
		if(StringUtil2.isEmpty(did)) {
			did = controller.getContext().getString(R.string.sc_profile_did_default_text);
		}
		setText(controller.getViewHolder().getItemButtonManageDID(), did);
	}

	@Override
	public void onDecorateEditFirstName(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateEditFristname() - %s / %s", controller.getData().getFirstName(), controller.getViewHolder().getItemEditFirstName());
		setText(controller.getViewHolder().getItemEditFirstName(),
				controller.getData().getFirstName());
	}

	@Override
	public void onDecorateEditLastName(IProfileController controller) {
		setText(controller.getViewHolder().getItemEditLastName(),
				controller.getData().getLastName());
	}

	@Override
	public void onDecorateEditPhoneHome(IProfileController controller) {
		setText(controller.getViewHolder().getItemEditPhoneHome(), controller
				.getData().getPhoneHome());
	}

	@Override
	public void onDecorateEditPhoneMobile(IProfileController controller) {
		setText(controller.getViewHolder().getItemEditPhoneMobile(), controller
				.getData().getPhoneMobile());
	}

	@Override
	public void onDecorateEditPhoneOther(IProfileController controller) {
		setText(controller.getViewHolder().getItemEditPhoneOther(), controller
				.getData().getPhoneOther());
	}

	@Override
	public void onDecorateEditPhoneWork(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateEditPhoneWork() - %s / %s", controller.getViewHolder().getItemEditPhoneWork(), controller.getData().getPhoneWork());
		setText(controller.getViewHolder().getItemEditPhoneWork(), controller
				.getData().getPhoneWork());
	}

	@Override
	public void onDecorateButtonEmailUnconfirmed(IProfileController controller) {
		
	}
	
	@Override
	public void onDecoratePicture(final IProfileController controller) {
		// The task returns at once, so decorate carries on with the text fields before the picture
		// arrives. A profile without a picture is no failure, so no failure message is shown.
		new SimpleAsyncTask<File>(controller.getContext(), 1000, null, "") {

			@Override
			protected File doInBackground(Void... params) {
				return getOrDownloadUserPicture(controller);
				
			}

			@Override
			protected void onSuccess(File result) {
				Ln.d("fc_tmp", "SCProfileDecorator.onSuccess() - %s", result);
                BufferedInputStream is = null;
                try {
                    is = new BufferedInputStream(new FileInputStream(result));
					setImageBitmap(controller.getViewHolder().getItemPicture(), BitmapFactory.decodeStream(is));
					setVisibility(controller.getViewHolder().getItemPictuerOverlay(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally whether decoding worked or not, and a
                    // failing close is only printed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
			}}.execute();
			
		
	}

	@Override
	public void onDecorateTextEmailUnconfirmed(IProfileController controller) {
		// The unconfirmed label is visible exactly when isConfirmed() returns false.
		setVisibility(controller.getViewHolder().getItemEmailUnconfirmed(), !controller.getData().isConfirmed());
	}
	
	@Override
	public void onDecorateTextEmail(IProfileController controller) {
		setText(controller.getViewHolder().getItemTextEmail(), controller.getData().getEmail());
	}

	@Override
	public void decorate(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.decorate()");
		// The onDecorate steps below dereference getViewHolder() and getData() without their own
		// checks, so they rely on this guard when reached through decorate.
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null) {
			Ln.d("fc_tmp", "* * * Warning - SCProfileDecorator.decorate() - invalid arguments!");
			return;
		}

		// Starting the picture first lets its background load run while the synchronous steps
		// below fill in the text.
		onDecoratePicture(controller);
		onDecorateEditFirstName(controller);
		onDecorateEditLastName(controller);
		onDecorateTextEmail(controller);
		
		onDecorateEditPhoneWork(controller);
		onDecorateEditPhoneMobile(controller);
		onDecorateEditPhoneHome(controller);
		onDecorateEditPhoneOther(controller);
		
		onDecorateTextEmailUnconfirmed(controller);
		onDecorateButtonEmailUnconfirmed(controller);
		
		onDecorateCallerId(controller);
		onDecorateDID(controller);
		onDecorateCredit(controller);
		Ln.d("fc_tmp", "SCProfileDecorator.decorate() - done.");
		
	}


}
