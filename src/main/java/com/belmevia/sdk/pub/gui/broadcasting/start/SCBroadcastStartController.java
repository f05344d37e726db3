/*
 * Drives the screen where a user sets up and starts a broadcast. A title, an optional location and
 * an optional member selection are gathered into the single SCBroadcast held in _broadcast. The
 * location comes back through onActivityResult and the members through the selection event; both
 * change _broadcast in place. When Start is pressed, a background task creates the broadcast,
 * captures and uploads a teaser picture, and then starts the call. onCreate subscribes to the
 * event bus and onDestroy cancels the pending task and unsubscribes, so event callbacks only
 * arrive between those two calls.
 */
package com.belmevia.sdk.pub.gui.broadcasting.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.Str;
import com.belmevia.sdk.R;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.IntentUtil3;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.common.SCGroupMember;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCActivity;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCSelectionEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.timeline.SCTimeline;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCResourceUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SCBroadcastStartController extends SCBaseController<IBroadcastStartViewHolder>
		implements IBroadcastStartController {

	/**
	 * Posted from onSuccess of the create task; broadcastId holds whatever group id that task
	 * returned.
	 */
	public static class BroadcastCreatedEvent {
		public String broadcastId;

		public BroadcastCreatedEvent(final String broadcastId) {
			this.broadcastId = broadcastId;
		}

		@Override
		public String toString() {
			return "BroadcastCreatedEvent{" +
					"broadcastId='" + broadcastId + '\'' +
					'}';
		}
	}

    /**
     * Using the class name as the selection key lets onEvent(SCSelectionEvent) ignore selections
     * started by other screens.
     */
    protected static final String SELKEY_MEMBERS = SCBroadcastStartController.class.getName();
	/**
	 * Set while a camera switch thread runs; because getAndSet is atomic, a second tap during a
	 * switch returns at once instead of starting a parallel switch.
	 */
	protected AtomicBoolean _camSwitchLock = new AtomicBoolean(false);
    /**
     * Keeps the create task so onDestroy can cancel it.
     */
    protected AsyncTaskHandler _taskHandler = new AsyncTaskHandler();
	/**
	 * The broadcast being assembled; every handler writes into this one object and the create task
	 * sends it as it stands at that moment.
	 */
	protected SCBroadcast _broadcast = new SCBroadcast();

	/**
	 * Lets the group call handler do its work at most once per controller instance.
	 */
	protected boolean broadcastLaunched = false;

	public SCBroadcastStartController(final View root,
			final SCViewDescription vd) {
		super(root, vd);
	}
	
	/**
	 * The flag is set before the group id is compared, so the first group call event of any group
	 * uses up the single run.
	 */
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	private void onEvent(final SCGroupCallEvent vg){
		if(broadcastLaunched){
			Ln.e("fc_tmp", "SCBroadcastStartController.onEvent() - broadcastLaunched: " + broadcastLaunched);
			return;
		}
		broadcastLaunched = true;

		Ln.e("fc_tmp", "SCBroadcastStartController.onEvent() - evt: %s", vg);


		final String groupId = vg.getValue().getGroupId();
		Ln.e("fc_tmp", "SCBroadcastStartController.onEvent() :" + groupId + " / " + _broadcast.getId() + " / " + _broadcast.getGroupType());
		// Only a public broadcast whose id matches gets a timeline entry; a private one, made
		// private by a member selection, skips this but is still reported below.
		if(groupId != null
			   && groupId.equals(_broadcast.getId())
			   && _broadcast.getGroupType() == SCBroadcast.GroupType.BCG_PUBLIC) {
			SCTimeline timeline = new SCTimeline();
			String description = _broadcast.getDescription();
            Ln.e("fc_tmp", "SCBroadcastStartController.submitTimelineEvent!");
			timeline.submitTimelineEvent(SCTimeline.SCTimelineEventType.SCTimeLineEvent_ActivityBroadcastEvent,
                                         SCProfileHandler.instance().getProfileUserId(),
                                         description,
                                               "bcast://" + groupId,
						                    480,
						                    640,
                                         null,
                                         null);
		}
        // Runs on that first event whatever its group id or type.
        SCActivity.reportBroadcastPresentationStart(_broadcast.getId());
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "SCBroadcastStartController.onActivityResult() - requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data);
		switch(requestCode){
			// PICK_LOCATION is the only request code handled; a cancelled result leaves the
			// location unchanged.
			case SCActivityRequestCodes.PICK_LOCATION:{
				if(resultCode == Activity.RESULT_OK){
					// The picker returns an SCShareLocationEvent in the extras; an address wins
					// over a raw location when both are present.
					SCShareLocationEvent evt = (SCShareLocationEvent) data.getParcelableExtra("fc_extra_data_controller_event");
					Ln.d("fc_tmp", "SCBroadcastStartController.onActivityResult() - evt: %s", IntentUtil3.bundleToString(data.getExtras()));
					if(evt != null){
						if(evt.getAddress() != null){
							Ln.d("fc_tmp", "SCBroadcastStartController.onActivityResult() - address result: %s", evt.getAddress());
							_broadcast.setLocation(SCBroadcast.Location.create(evt.getAddress()));
						}else if(evt.getLocation() != null){
							Ln.d("fc_tmp", "SCBroadcastStartController.onActivityResult() - location result: %s", evt.getLocation());
							_broadcast.setLocation(SCBroadcast.Location.create(evt.getLocation()));
						}else{
							Ln.w("fc_tmp", "* * * Warning: SCBroadcastStartController.onActivityResult() - invalid Location event object: %s", evt);
						}
					}
				}				
				break;
			}
		}
	}

	/**
	 * Without an attached activity nothing opens; the picked location comes back through
	 * onActivityResult with PICK_LOCATION.
	 */
	@Override
	public void onButtonLocationClicked(View view) {
		final Activity activity = getContextActivity();
		if(activity != null) {
			C2CallSdk.startControl().openShareLocation(activity, getFragment(), null,
		                                               R.layout.sc_share_location_v2);
		}
	}

	@Override
	public void onButtonModeClicked(View view) {
		//If there are no selected members, we can open the select friends activity again. Otherwise, we do reset.
		if(_broadcast.getMembers().isEmpty()){
			// The selection result is delivered through onEvent(SCSelectionEvent), matched by
			// SELKEY_MEMBERS.
			final IFilterProvider<SCFriendData, String> fp = new IFilterProvider<SCFriendData, String>() {

				@Override
				public IBaseFilter<SCFriendData, String> onCreateFilter() {
					return SCFriendFilterFactory.create(null, 256);
				}
			};
			final Activity activity = getContextActivity();
			if(activity != null) {
				C2CallSdk.startControl()
				         .openSelectFriends(activity, getFragment(), null,
				                            R.layout.sc_select_friends, fp, SELKEY_MEMBERS,
				                            StartType.Activity);
			}
		}else{
			// Clearing the members does not set the group type back to public; it keeps whatever
			// the last selection set.
			_broadcast.getMembers().clear();
		}
	}

	@Override
	public void onButtonStartClicked(View view) {
		// Validates here with a resource string; onCreateBroadcast repeats the empty check for
		// callers that reach it directly.
		final String title = getText(getViewHolder().getItemEditTitle());
		if(StringUtil2.isEmpty(title)){
			setError(getViewHolder().getItemEditTitle(), SCResourceUtil.getString(R.string.sc_broadcast_start_title_error));
			return;
		}
		// No members and no teaser are passed, so members come only from the selection already
		// stored in _broadcast and the picture only from the camera.
		onCreateBroadcast(title, null, null);
	}

	@Override
	public void onButtonSwitchCamClicked(View view) {
		if(_camSwitchLock.getAndSet(true)){
			Ln.w("fc_tmp", "* * * Warning: SCBroadcastStartController.onButtonSwitchCamClicked() - already switching -> ignore");
			return;
		}
		// Picks the next camera and wraps around: with two cameras and current id 1, (1+1)%2 gives
		// 0. It is computed before the thread starts.
		final int newIdx = (GlobalCam.getInstance().getCurrentCameraId()+1) %  GlobalCam.getInstance().getCameraCount();
		new Thread(){
			@Override
			public void run() {
				try{
					// The resolution and the switch run off the main thread, presumably because
					// reopening the camera blocks.
					final int res = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), false);
					final Activity activity = getContextActivity();

                    if(activity != null) {
                        GlobalCam.getInstance().switchCam(activity, newIdx, res);
                    }

					// Reset the camera image rotation of the video slave after switching
					IVideoSlave vs = VideoCallManager.getInstance().getVideoSlave();
					if(vs != null){
						// rot is only used in the log line below.
						int rot = GlobalCam.getInstance().getCameraDisplayOrientation(activity);
						CamOrientation orient = GlobalCam.getInstance().getRotation();

						if(orient == null){
							Ln.e("fc_video", "SCBroadcastRecordController: orientation == null");
						}else{
							Ln.e("fc_video", "SCBroadcastRecordController: orientation == " + orient.rotation + " / " + rot + " / " + orient.isFrontFacing);
						}
						if(orient != null && orient.rotation == 90){
							Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(1)");
							vs.setRotateCameraImage(1);
						}
						if(orient != null && orient.rotation == 270){
							Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(3)");
							vs.setRotateCameraImage(3);
						}
					}

				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Releasing the lock in finally means a failed switch still allows the next
					// tap.
					_camSwitchLock.set(false);
				}
			}
		}.start();

	}

	@Override
	public void onCreate(Context context,
			SCActivityResultDispatcher activityResult) {
		super.onCreate(context, activityResult);
		// Subscribing here is what lets both onEvent methods run; the type starts as public until
		// a selection with members changes it.
		SCCoreFacade.instance().subscribe(this);
		_broadcast.setGroupType(SCBroadcast.GroupType.BCG_PUBLIC);


	}
	
	/**
	 * Checks the title and the activity, hides the keyboard, then runs creation, picture capture,
	 * upload and call start as one background task.
	 */
	protected void onCreateBroadcast(final String title, final Set<String> members, final Bitmap teaserImage){
		Ln.e("c2app", "SCBroadcastStartController.onCreateBroadcast()");
		if(Str.isEmpty(title)){
			setInputError(getViewHolder().getItemEditTitle(), "Please enter a title");
			return;
		}
		final Activity activity = getContextActivity();
		// With no attached activity the request is dropped without any message.
		if(activity == null)
			return;


		DeviceExtra.hideKeyboard(activity);

        _taskHandler.add("createBroadcast", new SimpleAsyncTask<String>(activity, 0L){

			@Override
			protected String doInBackground(Void... params) {
				Ln.e("c2app", "SCBroadcastStartController.onCreateBroadcast() - doInBackground()");
				final SCProfile profile = SCCoreFacade.instance().getProfile();
				if(profile == null){
					Ln.e("c2app", "* * * Warning: SCBroadcastStartController.doInBackground() - profile is null!");
					// Without a profile nothing is created and the task result is null.
					return null;
				}
				// _broadcast is changed on the background thread here, after the UI handlers have
				// filled it.
				_broadcast.setOwner(profile.getId());
				_broadcast.setName(title);
				if(members != null){
					// Adds to the members already stored, so a caller's set merges with the
					// earlier selection rather than replacing it.
					_broadcast.getMembers().addAll(members);
				}

				// A null group id stops the task before any picture is taken or call made.
				final String groupid = SCCoreFacade.instance().createBroadcast(_broadcast, false);
				if(groupid == null)
					return null;

				_broadcast.setId(groupid);
				// If captureImage returns false no picture callback is expected, so the call
				// starts at once without a teaser; if it returns true, the call starts only after
				// the upload finishes.
				if(!GlobalCam.getInstance().captureImage(new Camera.PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						final String path;
						// A supplied teaserImage is stored as-is; camera bytes are decoded,
						// resized and rotated first.
						if(teaserImage != null){
							path = storeBroadcastPictureTaken(teaserImage, groupid);
						}else{
							path = storeBroadcastPictureTaken(data, groupid);
						}
						Ln.e("c2app", "onPictureTaken: " + path);
						// If the picture cannot be stored, this path neither sets the image nor
						// starts the call.
						if(path == null){
							Ln.e("c2app", "SCBroadcastStartController.onPictureTaken() - broadcastPicture not stored!");
							return;
						}
						final File f = new File(path);
						SCRichMessagingManager.instance().sendUserPicture(groupid, f.getName(), f.getAbsolutePath(), AwsBucket.UserImage, new IDownloadListener() {

							@Override
							public void onDownloadStatus(String taskId,
									String downloadId,
									SCDownloadState downloadState,
									SCDownloadType downloadType,
									Object... data) {
								if(downloadState == SCDownloadState.Finished){
									// Setting the image before updating means a repeated Finished
									// status finds it non-null and does not update or call a
									// second time.
									if(_broadcast.getImage() == null){
										//Update the broadcast with the uploaded image:
										Ln.e("c2app", "SCBroadcastStartController.onPictureTaken() - broadcastPicture uploaded, starting broadcast");
										try{
											_broadcast.setImage("userimage://" + groupid+".jpg");
											// Updates the server copy, then the local friend row,
											// so cached lists show the new picture.
											SCCoreFacade.instance().updateBroadcast(_broadcast, true);
											final Dao<SCFriendData, String> dao = SCFriendData.dao();
											SCFriendData bc = dao.queryForId(groupid);
											if(bc != null){
												bc.setImageSmall("userimage://" + groupid+".jpg");
												bc.setImageLarge("userimage://" + groupid+".jpg");
												dao.update(bc);
											}
										}catch(Exception e){
											Ln.e("c2app", "SCBroadcastStartController.onPictureTaken() - updateBroadcast", e);
											// Returning here skips the call, so the broadcast is
											// not started if the update fails.
											return;
										}
										SCCoreFacade.instance().call(groupid, true, true);

									}


								}
							}
							
							@Override
							public void onDownloadProgress(String downloadId,
									int progress, SCDownloadType type) {
							}
						});
					}
				})){
					SCCoreFacade.instance().call(groupid, true, true);
				}
				// Returns as soon as the capture is requested, so onSuccess runs without waiting
				// for the upload or the call.
				return groupid;
			}

			@Override
			protected void onSuccess(String result) {
				Ln.e("c2app", "SCBroadcastStartController.onSuccess() - result: %s", result);
				// Posts the created event and refreshes the friend list so the new broadcast group
				// appears.
				SCCoreFacade.instance().postEvent(new BroadcastCreatedEvent(result), false);
                SCCoreFacade.instance().updateFriendList();

			}

		}).execute();
	}
	
	@Override
	public synchronized void onDestroy(){
        // Cancelling first keeps the create task from touching the controller after teardown.
        _taskHandler.cancelAll();
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	
	/**
	 * Scales a large image to a fixed size without keeping its aspect ratio, then rotates it by
	 * the given degrees. For example, 1280x720 becomes 320x240, and 720x1280 becomes 240x320. A
	 * square image, or one at or below those limits, keeps its size.
	 */
	protected Bitmap resizeBitmap(final Bitmap bmp, final int rotation){
		Bitmap resized = bmp;

		if(bmp.getWidth() > bmp.getHeight() && bmp.getWidth() > 320 && bmp.getHeight() > 240){
			resized = Bitmap.createScaledBitmap(resized, 320, 240, true);

			if(rotation == 0){
				return resized;
			}else{
				Matrix matrix = new Matrix();
				matrix.postRotate((rotation));
				resized = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(),
				                            resized.getHeight(), matrix, true);
				return resized;
			}
		}else if(bmp.getWidth() < bmp.getHeight() && bmp.getWidth() > 240 && bmp.getHeight() > 320){
			resized = Bitmap.createScaledBitmap(resized, 240, 320, true);

			if(rotation == 0){
				return resized;
			}else{
				Matrix matrix = new Matrix();
				matrix.postRotate((rotation));
				resized = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(),
				                            resized.getHeight(), matrix, true);
				return resized;
			}
		}else{
			// Nothing was scaled in this branch, so the rotation is applied to the input bitmap
			// itself.
			if(rotation == 0){
				return resized;
			}else{
				Matrix matrix = new Matrix();
				matrix.postRotate((rotation));
				resized = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				                            bmp.getHeight(), matrix, true);
				return resized;
			}

		}
			
	}
	/**
	 * Returns null for null data; otherwise the picture is rotated by the camera's current
	 * rotation, or by 0 when no orientation is known.
	 */
	protected String storeBroadcastPictureTaken(byte[] data, final String groupId){
		final String path;
		if (data != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			CamOrientation camOrient = GlobalCam.getInstance().getRotation();
			bmp = (camOrient != null ? resizeBitmap(bmp, camOrient.rotation):  resizeBitmap(bmp, 0));
			path = storeBroadcastPictureTaken(bmp, groupId);
			return path;
		}
		return null;
	}

	@Override
	protected void onBindViewHolder(IBroadcastStartViewHolder holder) {
		// Each button is forwarded to its handler method, so subclasses can override the handler
		// rather than the binding.
		bindClickListener(holder.getItemButtonStart(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonStartClicked(v);				
			}
		});
		bindClickListener(holder.getItemButtonLocation(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonLocationClicked(v);				
			}
		});
		bindClickListener(holder.getItemButtonMode(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonModeClicked(v);				
			}
		});
		bindClickListener(holder.getItemButtonSwitchCam(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonSwitchCamClicked(v);				
			}
		});
		
	}

	@Override
	protected IBroadcastStartViewHolder onCreateViewHolder(View root,
			SCViewDescription vd) {
		return new SCBroadcastStartViewHolder(root, vd);
	}

	
	/**
	 * Writes the bitmap as a quality-100 JPEG named groupId.jpg in the broadcast media path. It
	 * returns that path on success and null on any exception. The finally block closes the stream
	 * again after a normal close.
	 */
	protected String storeBroadcastPictureTaken(Bitmap broadcastPicture, final String groupId){
		if(broadcastPicture == null)
			return null;
		
		final String destPath = MediaUtil.getMediaPath(SCDownloadType.Broadcast, groupId+".jpg");
		final File destFile = new File(destPath);

		FileOutputStream outStream = null;
	    try {
			outStream = new FileOutputStream(destFile);
			broadcastPicture.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
	        outStream.flush();
	        outStream.close();
	        return destPath;
		} catch (IOException e) {
			Ln.e("c2app", "storeBroadcastPictureTaken", e);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(outStream != null){
				try{
					outStream.close();
				}catch(IOException e){
					Ln.e("c2app", "storeBroadcastPictureTaken", e);
				}
			}
		}

		return null;
	}
	@SCEventCallback(isSticky = false)
	private void onEvent(final SCSelectionEvent evt) {
		if(SELKEY_MEMBERS.equals(evt.getSelKey())){
			Ln.d("", "SCBroadcastStartController.onEvent() - evt: %s", evt);
			final Collection<String> sel = Arrays.asList(evt.getSelection());
			final HashSet<String> users = new HashSet<String>();
			for (String id : sel) {
				if(SCCoreFacade.instance().isFriendGroup(id)){
					final Set<String> groupMembers = SCCoreFacade.instance().getFriendGroup(id).getMembers();
					if(groupMembers != null){
						for (String memberId : groupMembers) {
							users.add(memberId);
						}
					}
				}else{
					users.add(id);
				}
			}
			final SCProfile profile = SCCoreFacade.instance().getProfile();
			if(profile != null){
				// Removing the owner means selecting only oneself, or a group holding only
				// oneself, leaves no members and so a public broadcast.
				users.remove(profile.getId());
			}
			final HashSet<SCGroupMember> members = new HashSet<SCGroupMember>();
			for (String id : users) {
				members.add(new SCGroupMember(id));
			}
			_broadcast.setMemberIds(members);
			// Any remaining member makes the broadcast private; an empty result switches it back
			// to public.
			if(users.size() > 0){
				_broadcast.setGroupType(SCBroadcast.GroupType.BCG_PRIVATE);
			}else{
				_broadcast.setGroupType(SCBroadcast.GroupType.BCG_PUBLIC);
			}

		}

	}


}
