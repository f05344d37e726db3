/*
 * Drives the profile screen: it binds each button of the view holder to a click handler, and keeps
 * the current profile in _data, which the decorator renders. onCreate subscribes the controller to
 * the core facade's event bus, and onDestroy unsubscribes it. Profile update events replace _data
 * and rerun the decorator through the handler. Transfer events for this user's image or thumbnail
 * show or hide the progress dialog and record the new image keys. A finished upload triggers a
 * save without closing the screen. save builds a new profile from the edit fields on a background
 * task and sends it through the service mediator, with _saveTask allowing only one save at a time.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.IntentUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.activities.SCDIDActivity;
import com.belmevia.sdk.pub.activities.resulthandlers.SCUserImageResultHandler;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.profile.decorator.IProfileDecorator;
import com.belmevia.sdk.pub.gui.profile.decorator.SCProfileDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

/**
 *  
 *  Controller implementation for the profile view 
 *
 */
public class SCProfileController 
	extends SCBasePictureController<IProfileViewHolder> 
	implements IProfileController, IDataChangedListener<SCProfile>{
	
	// *********************************************************************
	// Private Data
	// *********************************************************************		
	private SCProfile _data;
	/**
	 * Non-null only while a save is in progress; save() refuses to start another one until
	 * onFinished or onDestroy clears it.
	 */
	private SimpleAsyncTask<Boolean> _saveTask;
	
	// *********************************************************************
	// Construction
	// *********************************************************************	
	/**
	 * Constructor.
	 * @param component	Root mView to create the contoller for 
	 * @param vd		View description which defines the components of a view
	 */
	public SCProfileController(View component, SCViewDescription vd) {
		super(component, vd);		
	}

	// *********************************************************************
	// Public Methods
	// *********************************************************************	
	@Override
	protected IProfileViewHolder onCreateViewHolder(View root, SCViewDescription vd) {
		return new SCProfileViewHolder(root, vd);
	}
	
	@Override
	protected void onBindViewHolder(IProfileViewHolder holder) {
		// Base binding runs first, then each button gets its listener. Every listener only
		// forwards to the matching public onButton...Click method, so subclasses can change
		// behaviour by overriding those methods.
		super.onBindViewHolder(holder);
		onBindButtonSave(holder);
		onBindButtonCallForward(holder);
		onBindButtonChangePassword(holder);
		onBindButtonCallmeLink(holder);
		onBindButtonManageDID(holder);
		onBindButtonOwnNumber(holder);
		onBindButtonCredit(holder);
		onBindButtonConfirmEmail(holder);
	}
	
	
	private void onBindButtonCallForward(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonCallForward(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonCallForwardClick(v);
				
			}
		});
		
	}

	
	private void onBindButtonChangePassword(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonChangePassword(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonChangePasswordClick(v);
				
			}
		});
		
	}

	private void onBindButtonCallmeLink(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonCallmeLink(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonCallMeLinkClick(v);
				
			}
		});
		
	}

	private void onBindButtonManageDID(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonManageDID(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonManageDIDClick(v);
				
			}
		});
		
	}

	private void onBindButtonOwnNumber(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonOwnNumber(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonOwnNumberClick(v);
				
			}
		});
		
	}
	
	private void onBindButtonCredit(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonCredit(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonCreditClick(v);
			}
		});
		
	}	
	
	private void onBindButtonConfirmEmail(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonConfirmEmail(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonConfirmEmailClick(v);
			}
		});
		
	}		
	
	private void onBindButtonSave(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonSave(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonSaveClick(v);
			}
		});
	}
	
	@Override	
	public void onCreate(Context context, SCActivityResultDispatcher arDispatcher) {
		Ln.d("fc_tmp", "SCProfileController.onCreate()");
		super.onCreate(context, arDispatcher);
		// Registers this controller's @SCEventCallback methods for profile, upload and download
		// events. This must stay paired with the unsubscribe in onDestroy.
		SCCoreFacade.instance().subscribe(this);
		Ln.d("fc_tmp", "SCProfileController.onCreate() - done.");
	}
	
	@Override	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The base class handles the result first; then the user-image result handler gets the
		// same request and result codes together with the profile user id.
		String userId = SCProfileHandler.instance().getProfileUserId();
		final Activity a = getContextActivity();
		if(a == null){
			return;
		}
		SCUserImageResultHandler.instance().onActivityResult(a, getFragment(), requestCode, resultCode, data, userId);
	}
	

	@Override
	public void onButtonCallForwardClick(View v) {
		// Call forwarding opens with the profile's current forward setting, so it does nothing
		// until profile data has arrived.
		if(_data == null){
			return;
		}
		final Activity a = getContextActivity();
		if(a == null){
			return;	
		}
		
		Ln.d("fc_tmp", "SCProfileController.onButtonCallForwardClick() - %s", _data.getCallForward());
		C2CallSdk.startControl().openForward(a, v, R.layout.sc_forward, _data.getCallForward(), StartType.FragmentActivity);
		
	}



	@Override
	public void onButtonCallMeLinkClick(View v) {
		if(_data == null){
			return;
		}
		final Activity a = getContextActivity();
		if(a == null){
			return;	
		}
		
		C2CallSdk.startControl().openCallMeLink(a, v, R.layout.sc_callmelink, _data.getCallMeLink(), StartType.FragmentActivity);
		
	}

	@Override
	public void onButtonChangePasswordClick(View v) {
		final Activity a = getContextActivity();
		if(a == null){
			return;	
		}
		C2CallSdk.startControl().openChangePassword(a, v, R.layout.sc_change_password, StartType.FragmentActivity);
		
	}



	@Override
	public void onButtonManageDIDClick(View v) {
		// Unlike the other buttons, this one needs neither profile data nor an Activity, because
		// it starts the activity from the plain context.
		IntentUtil2.startActivity(getContext(), SCDIDActivity.class);
		
	}



	@Override
	public void onButtonOwnNumberClick(View v) {
		final Activity a = getContextActivity();
		if(a == null){
			return;	
		}
	
		C2CallSdk.instance().getStartControl().openVerifyNumber(a, v, R.layout.sc_verifynumber, StartType.FragmentActivity);
	}

	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.profile.controller.IProfileController#onButtonCreditClick(android.view.View)
	 */
	@Override
	public void onButtonCreditClick(View v) {
	}
	
	
	@Override
	public void onButtonConfirmEmailClick(View v) {
		if(_data == null || _data.isConfirmed()){
			return;
		}
		
		
	}

	@Override
	public void onButtonSaveClick(View v) {
		// Passing true makes a successful save fire SCFinishEvent.
		save(true);
	}


	/**
	 * Starts from a profile built from _data, then overwrites it with the edit fields. A phone
	 * field is overwritten only when its text is non-empty, so clearing a phone field leaves
	 * whatever value SCProfile(_data) set. First and last name are always overwritten, even with
	 * empty text.
	 */
	protected SCProfile onCreateProfile(){
		SCProfile p = new SCProfile(_data);

		String firstName =  getText(getViewHolder().getItemEditFirstName());
		String lastName = getText(getViewHolder().getItemEditLastName());
		String phoneHome = getText(getViewHolder().getItemEditPhoneHome());
		String phoneWork = getText(getViewHolder().getItemEditPhoneWork());
		String phoneMobile = getText(getViewHolder().getItemEditPhoneMobile());
		String phoneOther = getText(getViewHolder().getItemEditPhoneOther());
		
		if(!StringUtil2.isEmpty(phoneHome)){
			// Each non-empty number is normalised by getE164Number before it is stored.
			p.setPhoneHome(getE164Number(phoneHome));
		}
		
		if(!StringUtil2.isEmpty(phoneWork)){
			p.setPhoneWork(getE164Number(phoneWork));
		}
		
		if(!StringUtil2.isEmpty(phoneMobile)){
			p.setPhoneMobile(getE164Number(phoneMobile));
		}
		
		if(!StringUtil2.isEmpty(phoneOther)){
			p.setPhoneOther(getE164Number(phoneOther));
		}
		
		p.setFirstName(firstName);
		p.setLastName(lastName);
		
		
		return p;
	}	
	
	@Override
	public synchronized void onDestroy() {
		// The running save is cancelled and its reference cleared before the bus subscription is
		// dropped, so no callbacks of this controller stay active after destruction.
		cancelTask(_saveTask);
		_saveTask = null;
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	
	/**
	 * Marked sticky; the sticky flag and the main-thread mode both decide how the bus delivers
	 * profile updates to this method.
	 */
	@SCEventCallback(isSticky=true, threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCProfileUpdateEvent evt){
		Ln.d("fc_tmp", "SCProfileController.onEvent() - evt: %s", evt);
		onDataChanged(evt.getValue());
	}

	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCUploadEvent evt){
		onTransferEvent(evt);
	}

	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCDownloadEvent evt){
		onTransferEvent(evt);
	}
	
	protected void onTransferEvent(SCBaseTransferEvent evt){
		Ln.d("fc_tmp", "SCProfileController.onTransferEvent() - evt: %s", evt);
		if(_data == null){
			Ln.w("fc_tmp", "* * * Warning: SCProfileController.onTransferEvent() - Profile data is null");
			return;
		}
		// A key counts as the profile image when it starts with the user-image prefix plus the
		// profile id, and as the thumbnail when the prefix is followed by "thumb-" and then the
		// id. For example, with id "42", "<prefix>42..." is the image and "<prefix>thumb-42..." is
		// the thumbnail. Any other key is ignored.
		String prefix = SCRichMessageType.UserImage.getPrefix();
		String key = evt.getKey();
		String id = getData().getId();
		boolean isProfileImage = key.startsWith(prefix + id);
		boolean isProfileThumb = key.startsWith(prefix + "thumb-" + id);
		Ln.d("fc_tmp", "SCProfileController.onTransferEvent() - isProfileImage: %b, isProfileThumb: %b", isProfileImage, isProfileThumb);
		if(!isProfileImage && !isProfileThumb){
			return;
		}
		// Started shows the progress dialog for either kind of transfer. Stopped and Finished hide
		// it only for the full image, and Error hides it for both kinds and shows a toast.
		switch(evt.getState()){
		case Started:
			showProgressDialog(true);
			break;
		case Pending:
			Ln.d("fc_tmp", "SCProfileController.onTransferEvent() - progress: %d", evt.getProgress());
			break;
		case Stopped:
			if(isProfileImage){
				showProgressDialog(false);
			}
			break;
		case Finished:
			if(isProfileImage){
				showProgressDialog(false);		
				// The new key is stored in _data first, so the profile that save(false) builds
				// from _data carries the new large image. Only uploads are saved back; downloads
				// just update the local data.
				getData().setLargeImage(evt.getKey());
				if(evt.getTransferType() == SCBaseTransferEvent.TransferType.Upload){
					save(false);
				}
			}
			else if(isProfileThumb){
				getData().setSmallImage(evt.getKey());
			}
			
			break;
		case Error:
			showProgressDialog(false);
			ToastUtil.showToast(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSaveSuccessful(){
		
	}
	
	@Override
	public void save(boolean finishOnSuccess){
		Ln.d("fc_tmp", "SCProfileController.onSaveProfile()");
		// Guards against overlapping saves, for example a quick second tap on Save or an upload
		// finishing while a save is still running.
		if(_saveTask != null){
			Ln.w("fc_tmp", "* * * Warning: SCProfileController.save() - saveTask already running");
			return;
		}
		// The message string is resolved now through the application context and handed to the
		// task's constructor.
		final String msg = getApplicationContext().getString(R.string.sc_msg_profile_saved);
		_saveTask = new SimpleAsyncTask<Boolean>(getContext(), 0L, msg, null) {
			
			@Override
			protected void onFinished() {
				// Clearing the field here is what allows the next save() call to start.
				_saveTask = null;
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				// Returns false instead of building a profile when no data has been received yet.
				if(_data == null){
					Ln.e("fc_profile", "SCProfile == null!");
					return false;
				}
				SCProfile p = onCreateProfile();
				
				return C2CallServiceMediator.getInstance().updateUserProfile(p);
			}
			

			@Override
			protected void onSuccess(Boolean result) {
				// After a successful update, the profile is fetched again from the service, and
				// then the onSaveSuccessful hook runs.
				C2CallServiceMediator.getInstance().retrieveProfile();
				onSaveSuccessful();
				if(finishOnSuccess){
					// The outer this is needed because an unqualified fireEvent would resolve
					// against the anonymous task.
					SCProfileController.this.fireEvent(new SCFinishEvent());
				}
				 
			}
		};
		_saveTask.execute();
	}

	
	@Override
	public SCProfile getData() {
		return _data;
	}

	/**
	 * Decorates right away on the calling thread, whereas updateProfile defers decoration through
	 * the handler.
	 */
	public void setData(SCProfile data) {
		_data = data;
		
		if(_decorator != null){
			_decorator.decorate(this);
		}
	}
	
	public void setDecorator(IProfileDecorator decorator) {
		_decorator = decorator;
	}

	public IProfileDecorator getDecorator(){
		return _decorator;
	}
	
	// *********************************************************************
	// Protected Methods
	// *********************************************************************
	protected void updateProfile(SCProfile data){
		_data = data;
		// Only the decoration is posted; _data is replaced right away on the calling thread.
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(_decorator != null){
					_decorator.decorate(SCProfileController.this);
				}				
			}
		});

	}

	// *********************************************************************
	// Private Methods
	// *********************************************************************	
	protected SCChoiceDialog onCreatePictureDialog(String pathToStoreTmp) {
		
		return C2CallSdk.dialogFactory().createPhotoDialog(this, pathToStoreTmp);
	}	
	
	protected SCBitmapManager.IBitmapListener onCreatePictureListener() {
		return new SCBitmapManager.IBitmapListener() {
			
			@Override
			public void onRemoteBitmapLoaded(final Bitmap b, String id) {
				// The bitmap can arrive on any thread, so the view update is posted to the
				// handler. It is skipped when the bitmap, the view holder or its picture view is
				// null.
				getHandler().post(new Runnable() {					
					@Override
					public void run() {
						if(b != null && getViewHolder() != null && getViewHolder().getItemPicture() != null){
							getViewHolder().getItemPicture().setImageBitmap(b);
						}
					}
				});
			}
			
			@Override
			public void onProfileBitmapLoaded() {
			}
			
			@Override
			public int getDefaultPictureResource() {
				// Returns 0, meaning no default picture resource is supplied.
				return 0;
			}
		};
	}	
	
	
	@Override
	@Deprecated
	public void onDataChanged(SCProfile data) {
		Ln.d("fc_tmp", "SCProfileController.onDataChanged() - data: %s", data);
		updateProfile(data);
	}
	
	private String getE164Number(String phone) {
		// Empty input gives null. Otherwise the default converter is called with both flags set to
		// true.
		return StringUtil2.isEmpty(phone) ? null : PhoneNumberConverter.getDefaultInstance().convert(phone, true, true);
	}

	@Override
	public void onPictureViewClick(View v){
		String userId = SCProfileHandler.instance().getProfileUserId();
		// The temporary picture is named after the profile user id, for example "abc" gives
		// "abc.png"; a fixed hidden file name is used when no id is set.
		String auxName = StringUtil2.isEmpty(userId) ? ".c2call_tmp_picture.png" : userId + ".png";

		SCChoiceDialog dlg = onCreatePictureDialog(auxName);
		if(dlg != null){
			dlg.show();
		}						
	}

	public void showProgressDialogFromBackground(final boolean show) {
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				// Calls the base implementation by qualified name from inside the Runnable, and
				// the handler runs it later.
				SCProfileController.super.showProgressDialog(show);
			}
		});
	}



    /**
     * Field initializers run only after the superclass constructor returns, so during
     * super(component, vd) this field is still null and the null checks in setData and
     * updateProfile skip decoration.
     */
    private IProfileDecorator _decorator = new SCProfileDecorator();
	
}
