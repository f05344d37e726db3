/*
 * Runs a timeline screen. It loads timeline events from the local database, filters them by a text
 * query and a category, turns each one into a list item by its type string, and shows them newest
 * first in a RecyclerView through a flexible adapter. Event-bus callbacks keep the list current: a
 * DB update event reloads from the database, an incoming event is inserted at the top, a
 * C2TIMELINE SIP event asks the core for newer entries, and a like update redraws every row.
 * Posting goes through writeTimeline, and each new entry is echoed back as an incoming event.
 * _adapter and _refreshLayout stay null until onBindList runs, and onCreate/onDestroy pair the bus
 * subscription.
 */
package com.belmevia.sdk.pub.gui.timeline.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.service.mediator.AwsUploadWorker;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.activities.SCShareLocationActivity;
import com.belmevia.sdk.pub.activities.resulthandlers.SCNewMessageRichMediaResultHandler;
import com.belmevia.sdk.pub.activities.resulthandlers.SCRichMediaResultHandler;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.c2callclient.events.SCSipEvent;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.GlobalDepot;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCTagData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCIncomingTimelineEvent;
import com.belmevia.sdk.pub.eventbus.events.SCLikeUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCTimelineUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseFlexAdapter;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.timeline.anim.SCTimelineItemAnimator;
import com.belmevia.sdk.pub.gui.timeline.items.audio.SCTimelineItemAudio;
import com.belmevia.sdk.pub.gui.timeline.items.broadcast.SCTimelineItemBroadcast;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;
import com.belmevia.sdk.pub.gui.timeline.items.event.SCTimelineItemEvent;
import com.belmevia.sdk.pub.gui.timeline.items.image.SCTimelineItemImage;
import com.belmevia.sdk.pub.gui.timeline.items.location.SCTimelineItemLocation;
import com.belmevia.sdk.pub.gui.timeline.items.text.SCTimelineItemText;
import com.belmevia.sdk.pub.gui.timeline.items.video.SCTimelineItemVideo;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.richmessage.SCGooglePlaceSendObject;
import com.belmevia.sdk.pub.richmessage.SCLocationSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SCTimelineController extends SCBaseController<ITimelineViewHolder> implements
		ITimelineController,
		SCRichMediaResultHandler.OnFinishListener,
		FlexibleAdapter.OnItemSwipeListener{
	/**
	 * Chooses which rows isShown lets through. Featured also makes reloadTimeline run a featured
	 * query, and setData does not cache rows while it is selected.
	 */
	public enum SCTimelineFilter{
		SCTimelineFilter_All,
		SCTimelineFilter_Featured,
		SCTimelineFilter_Broadcasts,
		SCTimelineFilter_Events
	}

	protected SwipeRefreshLayout _refreshLayout;
	protected SCBaseFlexAdapter _adapter;
	/**
	 * Maps a media key to the list item that shows it. It is rebuilt on every setData, added to
	 * for incoming events, and kept in step by swipe deletion and its rollback.
	 */
	protected Map<String, SCTimelineItemBase<?>> _mediaItems = new ConcurrentHashMap<>();
	protected AsyncTaskHandler _taskHandler = new AsyncTaskHandler();
	/**
	 * The newest event timestamp seen so far. It starts at now minus 90 days and is raised by
	 * setData. It is the lower bound for the first database load and for every updateTimeline
	 * request.
	 */
	protected long _currentTimevalue = maxTimeline();
	/**
	 * 90 days in milliseconds: 90 × 24 × 3600 × 1000 = 7,776,000,000. That is above the int range,
	 * so the long suffixes keep the product from overflowing. The featured query looks this far
	 * back from _currentTimevalue.
	 */
	protected long featuredOffset = 90l * 24l * 3600l * 1000l;
	/**
	 * Lets refreshTimeline read the database only on its first run; later runs only ask the core
	 * for updates.
	 */
	protected boolean initialLoading = true;
	/**
	 * Already lowercased by setTextFilter. Null means no text filtering.
	 */
	protected String textFilter = null;
	/**
	 * The last unfiltered row set, so a change of filter or text can be applied again without a
	 * new query. Rows loaded under the Featured filter never replace it.
	 */
	protected List<SCTimelineEventData> currentData = null;
	protected SCTimelineFilter timelineFilter = SCTimelineFilter.SCTimelineFilter_All;

	/**
	 * May be null; onActivityResult and onButtonSendClicked then use the profile's user id
	 * instead.
	 */
	protected String _userid;

	public SCTimelineController(View view, SCViewDescription description, String userid) {
		super(view, description);
		_userid = userid;
	}

	@Override
	public String getUserId() {
		return _userid;
	}
	/**
	 * Takes effect at once, because reloadTimeline rebuilds the list with the new filter.
	 */
	public void setFilter(SCTimelineFilter eType){
		this.timelineFilter = eType;
		reloadTimeline();
	}

	public void setTextFilter(String textFilter){
		// Lowercased once here, so isTextFilter only has to lowercase the name and description it
		// compares against.
		if(textFilter != null)
			this.textFilter = textFilter.toLowerCase();
		else
			this.textFilter = null;

		reloadTimeline();
	}

	@Override
	public void setData(List<SCTimelineEventData> data) {
		LinkedList<SCTimelineItemBase<?>> result = new LinkedList<>();
		if(timelineFilter != SCTimelineFilter.SCTimelineFilter_Featured)
			this.currentData = data;

		// The old items get onDestroy while the adapter still holds them; updateDataSet replaces
		// them afterwards.
		destroyItems();
		_mediaItems.clear();

		for(SCTimelineEventData item : data){
			// Checked before the deleted and filter tests, so hidden and deleted rows also move
			// the high-water timestamp forward.
			if(item.getTimestamp() > _currentTimevalue)
				_currentTimevalue = item.getTimestamp();

			if(item.isDeleted()){
				continue;
			}
			if(!isShown(item))
				continue;

			SCTimelineItemBase<?> listItem = createListItem(item);
			result.addFirst(listItem);

			// When two rows share a media key, the later row's item replaces the earlier one in
			// the map.
			if(StringUtil2.isEmpty(item.getMedia()) == false)
				_mediaItems.put(item.getMedia(), listItem);
		}

		if(_adapter != null){
			Ln.d("fc_tmp", "SCTimelineController.setData() - updating adapter...");
			_adapter.updateDataSet(result, false);
			_adapter.notifyDataSetChanged();
			Ln.d("fc_tmp", "SCTimelineController.setData() - updating adapter... - done.");
		}
	}

	/**
	 * A row matches when the sender's display name or the description contains the filter text,
	 * ignoring case. For example, the filter "ann" matches a sender named "Joanna". A null name or
	 * description simply doesn't match.
	 */
	protected boolean isTextFilter(SCTimelineEventData item){
		if(textFilter == null)
			return true;

		String name = item.getManager().getSendersDisplayName();
		if(name != null){
			if(name.toLowerCase().indexOf(textFilter) != -1)
				return true;
		}

		if(item.getDescription() != null){
			if(item.getDescription().toLowerCase().indexOf(textFilter) != -1)
				return true;
		}

		return false;
	}
	/**
	 * True only for the exact type string "SCTLE_Video"; a null type gives false.
	 */
	protected boolean isVideo(SCTimelineEventData item){
		if(item.getType() == null)
			return false;
		return item.getType().equals("SCTLE_Video");
	}
	/**
	 * The text filter and the selected timeline filter, for the loaded rows and for each incoming
	 * event alike.
	 */
	private boolean isShown(SCTimelineEventData item){
		if(!isTextFilter(item))
			return false;
		// Each category check applies only when its filter is selected, so exactly one of them can
		// reject a row.
		if(timelineFilter == SCTimelineFilter.SCTimelineFilter_All && !isAll(item))
			return false;
		if(timelineFilter == SCTimelineFilter.SCTimelineFilter_Broadcasts && !isBroadcast(item))
			return false;
		if(timelineFilter == SCTimelineFilter.SCTimelineFilter_Featured && !isFeatured(item))
			return false;
		return timelineFilter != SCTimelineFilter.SCTimelineFilter_Events || isEvent(item);
	}

	/**
	 * Hook for subclasses; the base class accepts every row under the All filter.
	 */
	protected boolean isAll(SCTimelineEventData item){
		return true;
	}

	/**
	 * Activity types shown under the Events filter. createListItem has no branch for
	 * SCTLE_ActivityProfilePicture or SCTLE_ActivityLike, so those types are drawn by the default
	 * text item.
	 */
	protected boolean isEvent(SCTimelineEventData item){
		final String type = item.getType();
		if(type == null)
			return false;

		if(type.equals("SCTLE_ActivityUserStatus"))
			return true;
		else if(type.equals("SCTLE_ActivityProfilePicture"))
			return true;
		else if(type.equals("SCTLE_ActivityBroadcastAttended"))
			return true;
		else if(type.equals("SCTLE_ActivityVideoWatched"))
			return true;
		else if(type.equals("SCTLE_ActivityContentInfoRequest"))
			return true;
		else if(type.equals("SCTLE_ActivityFriendsInvited"))
			return true;
		else if(type.equals("SCTLE_ActivityFriendJoined"))
			return true;
		else if(type.equals("SCTLE_ActivityContentShared"))
			return true;
		else if(type.equals("SCTLE_ActivityLike"))
			return true;

		return false;
	}

	/**
	 * True when at least one tag is marked featured. Null or empty tags give false.
	 */
	protected boolean isFeatured(SCTimelineEventData item){
		final Collection<SCTagData> tags = item.getTags();
		if(tags != null && tags.isEmpty() == false){
			for(SCTagData tag : tags){
				if(tag.getFeatured())
					return true;
			}
		}

		return false;
	}
	protected boolean isBroadcast(SCTimelineEventData item){
		if(item.getType() == null)
			return false;
		return item.getType().equals("SCTLE_ActivityBroadcast");
	}
	/**
	 * Worked out at call time, so the window is always the 90 days before the current moment.
	 */
	protected long maxTimeline(){
		return System.currentTimeMillis() - (90l * 24l * 3600l * 1000l);
	}

	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher){
		Ln.d("fc_tmp", "SCTimelineController.onCreate()");
		super.onCreate(context, dispatcher);

		SCCoreFacade.instance().subscribe(this);

	}


	@Override
	public synchronized void onDestroy(){
		Ln.d("fc_tmp", "SCTimelineController.onDestroy()");
		SCCoreFacade.instance().unsubscribe(this);
		_taskHandler.cancelAll();
		destroyItems();
		super.onDestroy();
	}


	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCTimelineUpdateEvent evt){
		Ln.d("cf_tmp", "SCTimelineController.onEvent() - evt: %s", evt);
		setRefreshingList(false);
		SimpleAsyncTask<List<SCTimelineEventData>> task = new SimpleAsyncTask<List<SCTimelineEventData>>(getContext(), -1, null, null){
			@Override
			protected List<SCTimelineEventData> doInBackground(Void... params) {
				try{
					// A fresh SCTimelineEventData is made only to reach its manager. Any query
					// error is logged and gives null.
					return new SCTimelineEventData().getManager().queryItemAfter( maxTimeline() );
				}
				catch(Exception e){
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onSuccess(List<SCTimelineEventData> result) {
				Ln.d("fc_tmp", "SCTimelineController.onSuccess(SCTimelineUpdateEvent) - successfully loaded data from DB");
				setData(result);
			}
		};

		_taskHandler.add("timelineDataQuery", task);

		task.execute();
	}


	@Override
	public void onItemSwipe(int position, int direction) {

		Ln.d("fc_tmp", "SCTimelineController.onItemSwipe() - pos: %d, direction: %s, items: %d", position, direction, _adapter.getItemCount());

		for(int i = 0; i < _adapter.getItemCount(); i++){
			Object o = _adapter.getItem(i);
			Ln.d("fc_tmp", "SCTimelineController.onItemSwipe() - item %d: %s", i, o);
		}

		// Read before anything is removed, so the task key names this item and concurrent deletes
		// of different items get different keys.
		final String timelineId = ((SCTimelineItemBase<?>) _adapter.getItem(position)).getData().getId();
		if(direction == ItemTouchHelper.RIGHT) {
			final String userid = ((SCTimelineItemBase<?>) _adapter.getItem(position)).getData().getUserid();
			final SCProfile profile = SCCoreFacade.instance().getProfile();
			// Only the logged-in user's own items can be deleted. Swipes on other items are
			// undone here.
			final boolean canDelete = profile != null && profile.getId().equals(userid);

			if(!canDelete){
				// Redrawing the row brings the swiped-away view back into place.
				_adapter.notifyItemChanged(position);
				return;
			}

			SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(
					getContext(),
					-1,
					null) {
				// Holds the removed item from pre-execute through the background call and on into
				// the callbacks.
				private SCTimelineItemBase<?> _item;

				@Override
				protected void onFailure() {
					Ln.w("fc_tmp", "* * * Warning: SCTimelineController.onFailure() - put item back to list");
					// Rollback: the media mapping is restored and the item is inserted again at
					// the position it was swiped from.
					if(StringUtil2.isEmpty(_item.getData().getMedia()) == false){
						_mediaItems.put(_item.getData().getMedia(), _item);
					}
					_adapter.addItem(position, _item);
				}

				@Override
				protected void onInternalPreExecute(){
					// Runs before doInBackground, so the row disappears right away. The media
					// mapping is dropped together with the row.
					_item = (SCTimelineItemBase<?>) _adapter.getItem(position);
					if(StringUtil2.isEmpty(_item.getData().getMedia()) == false){
						_mediaItems.remove(_item.getData().getMedia());
					}
					_adapter.removeItem(position);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					Ln.d("fc_tmp", "SCTimelineController.doInBackground() - item: %s", _item.getData());
					return SCCoreFacade.instance().deleteTimeline(_item.getData().getId());
				}

				@Override
				protected void onSuccess(Boolean result) {
					Ln.d("fc_tmp", "SCTimelineController.onSuccess()");
					// After a successful delete, friends are notified and the item's resources are
					// released, since it will not be shown again.
					_item.getData().getManager().notifyChangeEventForFriends();
					_item.onDestroy();
				}
			};

			_taskHandler.add("deleteItemBySwipe_" + timelineId, task);
			task.execute();

		}
	}

	@Override
	public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

	}

	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCIncomingTimelineEvent evt){
		Ln.d("fc_tmp", "SCTimelineController.onEvent() - evt: %s");
		if(!isShown(evt.getValue()))
			return;
		SCTimelineItemBase<?> listItem = createListItem(evt.getValue());

		if(StringUtil2.isEmpty(evt.getValue().getMedia()) == false){
			_mediaItems.put(evt.getValue().getMedia(), listItem);
		}
		if(_adapter != null){
			// Must be read before addItem; after the insert, the first fully visible position is
			// no longer 0.
			boolean scrollToTop = isScrolledToTop();
			_adapter.addItem(0, listItem);

			// scroll only if we were at the top before adding
			if(scrollToTop)
				scrollTo(0);
		}
	}

	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.BackgroundThread)
	protected void onEvent(SCSipEvent evt){
		Ln.d("fc_tmp", "SCTimelineController.onEvent() - evt: %s", evt);
		if("C2TIMELINE".equals(evt.getEventName()) == false)
			return;

		final String timelineId = evt.getMessage();
		if(StringUtil2.isEmpty(timelineId)){
			Ln.w("fc_tmp", "* * * Warning: SCTimelineController.onEvent() - timelineId in C2TIMELINE-event is null!");
			return;
		}

		try{
			// If the id is already stored, the update starts from that row's timestamp; otherwise
			// it starts from the newest timestamp seen.
			long timestamp = _currentTimevalue;
			final SCTimelineEventData eventData = SCTimelineEventData.dao().queryForId(timelineId);
			if(eventData != null){
				timestamp = eventData.getTimestamp();
			}

			SCCoreFacade.instance().updateTimeline(timestamp);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCLikeUpdateEvent evt){
		Ln.d("fc_tmp", "SCTimelineController.onEvent() - evt: %s", evt);
		if(_adapter != null){
			_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Links a timeline id to its media key and the uploaded location. createOrUpdate overwrites an
	 * existing record for the same id; errors are only logged.
	 */
	private void onStoreMediaData(String timelineId, String media, String location){
		try{
			SCMediaData mediaData = new SCMediaData(timelineId);
			mediaData.setMediaKey(media);
			mediaData.setLocation(location);
			SCMediaData.dao().createOrUpdate(mediaData);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Overridable factory. It also stores the adapter in _adapter and starts it with no items,
	 * animating rows on scrolls in both directions.
	 */
	protected SCBaseFlexAdapter onCreateAdapter(){
		_adapter = new SCBaseFlexAdapter(null, this);
		_adapter.setAnimationOnForwardScrolling(true);
		_adapter.setAnimationOnReverseScrolling(true);
		return _adapter;
	}
	/**
	 * SmoothScrollLinearLayoutManager is a LinearLayoutManager, so the casts in isScrolledToTop
	 * and scrollTo succeed.
	 */
	private RecyclerView.LayoutManager onCreateLayoutManager(){
		return new SmoothScrollLinearLayoutManager(getContext());
	}
	/**
	 * Picks the item class from the type string. A null type and any type without its own branch
	 * fall back to the text item.
	 */
	protected SCTimelineItemBase<?> createListItem(SCTimelineEventData data){
		final String type = data.getType();
		if(type == null)
			return new SCTimelineItemText(data);
		else if(type.equals("SCTLE_Audio"))
			return new SCTimelineItemAudio(data);
		else if(type.equals("SCTLE_Video"))
			return new SCTimelineItemVideo(data);
		else if(type.equals("SCTLE_Picture"))
			return new SCTimelineItemImage(data);
		else if(type.equals("SCTLE_Location"))
			return new SCTimelineItemLocation(data);
		else if(type.equals("SCTLE_ActivityBroadcast"))
			return new SCTimelineItemBroadcast(data);
		else if(type.equals("SCTLE_ActivityUserStatus"))
			return new SCTimelineItemEvent(data);
		else if(type.equals("SCTLE_ActivityBroadcastAttended"))
			return new SCTimelineItemEvent(data);
		else if(type.equals("SCTLE_ActivityVideoWatched"))
			return new SCTimelineItemEvent(data);
		else if(type.equals("SCTLE_ActivityContentInfoRequest"))
			return new SCTimelineItemEvent(data);
		else if(type.equals("SCTLE_ActivityFriendsInvited"))
			return new SCTimelineItemEvent(data);
		else if(type.equals("SCTLE_ActivityFriendJoined"))
			return new SCTimelineItemEvent(data);
		else if(type.equals("SCTLE_ActivityContentShared"))
			return new SCTimelineItemEvent(data);
		else
			return new SCTimelineItemText(data);
	}
	/**
	 * True only when the first row is completely visible. A missing list or layout manager gives
	 * false, which disables pull-to-refresh and stops incoming events from scrolling the list.
	 */
	protected boolean isScrolledToTop(){
		RecyclerView list = getViewHolder().getItemList();
		if(list == null)
			return false;

		LinearLayoutManager llm = (LinearLayoutManager) list.getLayoutManager();
		if(llm == null)
			return false;

		if(llm.findFirstCompletelyVisibleItemPosition() == 0)
			return true;

		return false;
	}

	/**
	 * Does nothing while the list or its layout manager is missing.
	 */
	protected void scrollTo(int pos){
		RecyclerView list = getViewHolder().getItemList();
		if(list == null)
			return ;

		LinearLayoutManager llm = (LinearLayoutManager) list.getLayoutManager();
		if(llm == null)
			return;

		llm.scrollToPosition(pos);
	}

	protected void setRefreshingList(boolean enabled){
		if(_refreshLayout != null)
			_refreshLayout.setRefreshing(enabled);
	}
	/**
	 * Releases each item's resources but leaves the items in the adapter. Every adapter item is
	 * assumed to be an SCTimelineItemBase.
	 */
	private void destroyItems(){
		if(_adapter != null){
			for( int i = 0; i < _adapter.getItemCount(); i++ ){
				((SCTimelineItemBase<?>) _adapter.getItem(i)).onDestroy();
			}
		}
	}
	/**
	 * Null once the view holder is gone, which onButtonSendClicked treats as an empty message.
	 */
	private String getMessageText() {
		final ITimelineViewHolder holder = getViewHolder();
		if(holder == null){
			Ln.w("fc_tmp", "* * * Warning: SCTimelineController.getMessageText() - ViewHolder is null!");
			return null;
		}

		return getText(holder.getItemEditMessage());
	}

	/**
	 * Calls run() on the worker directly, so the upload runs on the calling thread, which is the
	 * background task of onRichMediaSelectionFinished. Out lets the listener write the result, and
	 * the method returns whatever the listener set before run() returned: false unless a
	 * non-thumbnail upload finished and produced a timeline event.
	 */
	protected boolean onUploaddMediaObject(SCMediaSendObject mediaObject){
		final Out<Boolean> result = new Out<Boolean>(Boolean.FALSE);
		new AwsUploadWorker(SCRichMessagingManager.instance(),
				new String[]{mediaObject.userid},
				mediaObject.path,
				mediaObject.bucket,
				new IDownloadListener(){
					@Override
					public void onDownloadProgress(String key, int progress, SCDownloadType type) {
					}

					@Override
					public void onDownloadStatus(String key, String url, SCDownloadState status, SCDownloadType type, Object ...args) {
						Ln.d("fc_tmp", "SCTimelineController.onDownloadStatus() - key: %s, uri: %s, status: %s, type: %s, this: %s", key, url, status, type, this);
						switch(status)
						{
							default:
								break;
							case Finished:
								// thumbnail uploads do not create a timeline event
								if(key.contains("://thumb-")){
									break;
								}
								final String msg = SCBoardEventType.MessageOut.value();
								// The caption is whatever the message field holds when the upload
								// finishes.
								final String desc = getText(getViewHolder().getItemEditMessage());
								// A missing media size is sent as 0 x 0. The upload moved the file to url.
								mediaObject.path = url;
								final SCMediaSendObject.MediaSize size = mediaObject.getMediaSize();
								int w = 0;
								int h = 0;
								if(size != null){
									w = size.w;
									h = size.h;
								}
								// The upload key becomes the media reference of the new timeline
								// event.
								String timelineId = onSendTimelineEvent(mediaObject.userid, msg, desc, key, w, h, null, null);
								if(StringUtil2.isEmpty(timelineId)){
									break;
								}
								// Stored only when the timeline write returned an id; an empty id
								// leaves result false.
								onStoreMediaData(timelineId, key, url);
								result.value = true;
								break;
						}
					}
		}).run();

		Ln.d("fc_tmp", "SCTimelineController.onUploaddMediaObject() - waiting for upload... - done. success: %b (%s)", result.value, mediaObject.path);

		return result.value;
	}

	/**
	 * Writes the entry through the core. On success it builds a local copy stamped with the
	 * current time and posts it as an incoming event, so the list shows it without a reload, then
	 * notifies friends. Returns the new id, or null on failure.
	 */
	protected String onSendTimelineEvent(String userid, String msg, String desc, String media, int w, int h,
										 ArrayList<String> tags,
										 HashMap<String, String> extras){
		String timelineId = SCCoreFacade.instance().writeTimeline(null, userid, msg, desc, media, w, h, tags, extras);
		if(timelineId != null){
			SCTimelineEventData data = new SCTimelineEventData(timelineId);
			data.setUserid(userid);
			data.setTimestamp(System.currentTimeMillis());
			data.setType(msg);
			data.setDescription(desc);
			data.setMedia(media);
			// Posting is allowed from any thread; the MainThread callback mode moves the insert
			// onto the UI thread.
			EventBus.getDefault().post(new SCIncomingTimelineEvent(SCEventSource.APP, data));
			data.getManager().notifyChangeEventForFriends();
		}

		return timelineId;
	}

	/**
	 * Queries featured rows newer than _currentTimevalue minus 90 days on a new thread and applies
	 * them on the UI thread. An empty result, or a missing activity, leaves the list as it is.
	 * setData may raise _currentTimevalue from these rows.
	 */
	public void refreshFeaturedTimeline(){
		// query again
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					final List<SCTimelineEventData> data = new SCTimelineEventData()
							.getManager().queryFeaturedItemAfter(_currentTimevalue - featuredOffset);
					if(data != null && data.size() > 0){
						Activity activity = getContextActivity();
						if(activity == null) {
							return;
						}

						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								setData(data);
							}

						});
					}
				}
				catch(Exception e){
					Ln.e("fc_err", "Error loading timeline from DB", e);
				}
			}
		}).start();
	}
	/**
	 * On the first call it loads stored rows newer than _currentTimevalue, then asks the core for
	 * anything newer. For example, with a start of now − 90 days and stored rows up to time X,
	 * setData raises the mark to X and updateTimeline(X) follows. Later calls skip the database
	 * and only request updates.
	 */
	public void refreshTimeline(){
		// query again
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(initialLoading){
					initialLoading = false;
					try{
						final List<SCTimelineEventData> data = new SCTimelineEventData()
								.getManager().queryItemAfter(_currentTimevalue);
						if(data != null && data.size() > 0){
							Activity activity = getContextActivity();
							if(activity == null) {
								return;
							}

							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									setData(data);
									// Runs after setData, so the request starts from the newest
									// loaded row rather than from the initial value.
									SCCoreFacade.instance().updateTimeline(_currentTimevalue);
								}

							});
						}
						else {
							// With nothing stored yet, updates are requested from the current
							// mark.
							SCCoreFacade.instance().updateTimeline(_currentTimevalue);
						}
					}
					catch(Exception e){
						Ln.e("fc_err", "Error loading timeline from DB", e);
					}
				}
				else
					SCCoreFacade.instance().updateTimeline(_currentTimevalue);
			}
		}).start();
	}
	/**
	 * The Featured filter always queries again. Other filters reuse the cached rows and fall back
	 * to a full load when nothing is cached yet.
	 */
	public void reloadTimeline(){
		if(timelineFilter == SCTimelineFilter.SCTimelineFilter_Featured)
			refreshFeaturedTimeline();
		else{
			if(currentData != null)
				setData(currentData);
			else
				refreshTimeline();
		}
	}

	@Override
	protected void onBindViewHolder(ITimelineViewHolder vh) {
		Ln.d("fc_tmp", "SCTimelineController.onBindViewHolder()");

		bindClickListener(vh.getItemButtonSend(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSendClicked(v);
			}
		});

		// Init views
		onInitChildren(vh);

		// Bind list view
		onBindList(vh);

		onBindMediaButtons(vh);

		onBindSwipeRefreshLayout(vh);
	}
	@Override
	protected ITimelineViewHolder onCreateViewHolder(View view, SCViewDescription desc){
		return new SCTimelineViewHolder(view, desc);
	}

	private void onInitChildren(ITimelineViewHolder vh) {
		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.sc_timeline_swipe_refresh_layout);
	}

	@Override
	public void onRichMediaSelectionFinished(final SCBaseRichMessageSendObject sendObject) {
		Ln.d("fc_tmp", "SCTimelineController.onRichMediaSelectionFinished() - sendObject: %s", sendObject);
		SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getContext(), 0, null){

			@Override
			protected void onFailure() {
				Ln.d("fc_tmp", "SCTimelineController.onFailure()");
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				String msg = null;
				String desc = null;
				String media = null;
				boolean result = false;
				final ITimelineViewHolder holder = getViewHolder();

				if(holder == null){
					Ln.w("fc_tmp", "* * * Warning: SCTimelineController.doInBackground() - viewHolder is null. Is this controller already destroyed?");
					return Boolean.FALSE;
				}

				switch(sendObject.type){
					case 3:
						return onUploaddMediaObject((SCMediaSendObject) sendObject);
					case 0:
						SCLocationSendObject ls = (SCLocationSendObject) sendObject;
						msg = SCBoardEventType.MessageOut.value();
						desc = getText(holder.getItemEditMessage());
						media = SCRichMessagingManager.toRichMessage(ls.location, ls.address);
						result = StringUtil2.isEmpty(onSendTimelineEvent(sendObject.userid, msg, desc, media, 0, 0, null, null)) == false;
						break;
					case 1:
						SCGooglePlaceSendObject gs = (SCGooglePlaceSendObject) sendObject;
						msg = SCBoardEventType.MessageOut.value();
						desc = getText(holder.getItemEditMessage());
						media = SCRichMessagingManager.toRichMessage(gs.place);
						result = StringUtil2.isEmpty(onSendTimelineEvent(sendObject.userid, msg, desc, media, 0, 0, null, null)) == false;
						break;

					default:
							Ln.w("fc_tmp", "* * * Warning: SCTimelineController.doInBackground() - unhandled type: %d", sendObject.type);
						return Boolean.FALSE;
				}

				return result;
			}
			@Override
			protected void onSuccess(Boolean result) {
				Ln.d("fc_tmp", "SCTimelineController.onSuccess()");
				final ITimelineViewHolder holder = getViewHolder();
				holder.getItemEditMessage().setText("");
			}
		};

		// The key includes the send object's string form, so each selection gets its own task
		// entry.
		_taskHandler.add("sendMessage" + sendObject, task);
		task.execute();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "SCTimelineController.onActivityResult() - requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK){
			return;
		}

		// Fall back to the profile's user id if no user id was set
		String userid = (_userid == null ? SCProfileHandler.instance().getProfileUserId() : _userid );
		Activity activity = getContextActivity();
		if(activity == null)
			return;
		new SCNewMessageRichMediaResultHandler().onActivityResult(activity, getFragment(), requestCode, resultCode, data, userid, SCTimelineController.this);
	}

	/**
	 * A pull asks the core for entries newer than _currentTimevalue. The resulting
	 * SCTimelineUpdateEvent turns the spinner off and reloads the list.
	 */
	protected void onBindSwipeRefreshLayout(ITimelineViewHolder holder) {
		if(_refreshLayout == null)
			return;
		_refreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Ln.d("fc_tmp", "SCTimelineController.onRefresh()");
				setRefreshingList(true);
				SCCoreFacade.instance().updateTimeline(_currentTimevalue);
			}
		});

		// Pull-to-refresh is enabled only while the first row is fully visible, so an upward
		// scroll inside the list is not taken as a refresh. Scrolls are also passed on to
		// onScrolled.
		holder.getItemList().addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				setEnabled(_refreshLayout, isScrolledToTop());
				SCTimelineController.this.onScrolled(recyclerView, dx, dy);
			}
		});

	}

	/**
	 * Hook for subclasses; empty in the base class.
	 */
	protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {

	}

	/**
	 * Creates the adapter, the layout manager and the animator, and reads the refresh layout from
	 * the view.
	 */
	protected void onBindList(ITimelineViewHolder holder) {
		Ln.d("fc_tmp", "SCTimelineController.onBindList()");

		final RecyclerView list = getViewHolder().getItemList();
		_refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.sc_timeline_swipe_refresh_layout);
		_adapter = onCreateAdapter();
		list.setLayoutManager(onCreateLayoutManager());
		list.setAdapter(_adapter);

		list.setHasFixedSize(false);
		list.setItemAnimator(new SCTimelineItemAnimator());

		_adapter.setSwipeEnabled(true);
		_adapter.getItemTouchHelperCallback().setSwipeFlags(ItemTouchHelper.RIGHT);
		// A row must be dragged across 85% of its width before the swipe counts and onItemSwipe
		// runs.
		_adapter.getItemTouchHelperCallback().setSwipeThreshold(0.85f);

	}

	@Override
	public void onButtonSendClicked(View v) {
		final String txt = getMessageText();

		Ln.d("fc_tmp", "SCTimelineController.onButtonSendClicked() - txt: %s, user: %s", txt, _userid);

		if(StringUtil2.isEmpty(txt)){
			Ln.w("fc_tmp",  "* * * Warning: SCTimelineController.onButtonSendClicked() - message is empty -> nothing to send");
			return; // Nothing to do!
		}

		new Thread(){
			public void run() {
				String userid = _userid == null ? SCProfileHandler.instance().getProfileUserId() : _userid;
				// With neither a set user id nor a profile user id, nothing is sent, although the
				// field has already been cleared.
				if(userid == null){
					Ln.w("fc_tmp", "* * * Warning: SCTimelineController.run() - userid is null!");
					return;
				}
				onSendTimelineEvent(userid, SCBoardEventType.MessageOut.value(), txt, null, 0, 0, null, null);
			};
		}.start();

		getViewHolder().getItemEditMessage().setText("");
	}

	/**
	 * Each media button starts a picker or recorder; the picked result returns through
	 * onActivityResult.
	 */
	protected void onBindMediaButtons(final ITimelineViewHolder vh) {
		bindClickListener(vh.getItemButtonPicture(), new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onButtonPictureClicked(v);
			}
		});
		bindClickListener(vh.getItemButtonVideo(), new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onButtonVideoClicked(v);
			}
		});
		bindClickListener(vh.getItemButtonPhoto(), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonPhotoClicked(v);
			}
		});
		bindClickListener(vh.getItemButtonAudio(), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonAudioClicked(v);
			}
		});
		bindClickListener(vh.getItemButtonLocation(), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonLocationClicked(v);
			}
		});

	}

	@Override
	public void onButtonAudioClicked(View v) {
		Activity activity = getContextActivity();
		if(activity == null)
			return;

		// Opens the audio recorder as a separate activity.
		C2CallSdk.startControl().openAudioRecord(activity, getFragment(), null, R.layout.sc_audio_record,  null, StartType.Activity);
	}

	@Override
	public void onButtonLocationClicked(View v) {
		Activity activity = getContextActivity();
		if(activity == null)
			return;
		Intent intent = new Intent(activity, SCShareLocationActivity.class);
		// The picked location returns through onActivityResult under PICK_LOCATION.
		startActivityForResult(intent, SCActivityRequestCodes.PICK_LOCATION);
	}

	@Override
	public void onButtonPhotoClicked(View v) {
		// The camera writes into this fixed temporary file. The path is put into GlobalDepot so it
		// can be read back after the camera returns, because the camera is given only an output
		// URI.
		String path = MediaUtil.getMediaPath(SCDownloadType.Image, ".c2call_tmp_picture.png", true);
		Ln.d("fc_tmp", "SCTimelineController.onButtonPhotoClicked() - output: %s", path);

		GlobalDepot.put(GlobalDepot.KEY_LAST_PHOTO, path);
		File fileOut = new File(path);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileOut));

		startActivityForResult(intent, SCActivityRequestCodes.TAKE_PHOTO);
	}

	@Override
	public void onButtonVideoClicked(View v) {
		// The chosen video comes back under PICK_VIDEO.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*");
		startActivityForResult(intent, SCActivityRequestCodes.PICK_VIDEO);

	}

	@Override
	public void onButtonPictureClicked(View v) {
		// The chosen image comes back under PICK_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, SCActivityRequestCodes.PICK_IMAGE);

	}

}
