/*
 * Publishes timeline events and watches live broadcasts. submitTimelineEvent maps a rich media
 * object to an event type, uploads the media when needed, copies the local file and its thumbnail
 * to the paths for the returned media key, then writes the event through SCCoreFacade and
 * announces it as an SCIncomingTimelineEvent on the default EventBus. One static
 * SCTimelineBroadcastMonitor, registered under monitorMutex, polls the broadcast list on its own
 * thread every five seconds and posts an SCBroadcastStatusEvent when the set changes, ending
 * itself once a poll comes back empty. A small static cache maps URLs to S3Image objects.
 */
package com.belmevia.sdk.pub.timeline;

import android.app.Activity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.common.SCBroadcastList;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.eventbus.events.SCIncomingTimelineEvent;
import com.belmevia.sdk.pub.eventbus.events.pub.SCBroadcastStatusEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.glideext.s3.S3Image;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.SCRichMediaObject;
import com.belmevia.sdk.pub.storage.Cache;
import com.belmevia.sdk.pub.util.FileUtil;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Timeline API
 */
public class SCTimeline {

    /****************************************************************************************
     * SCTimelineEventType
     ****************************************************************************************/
    public enum SCTimelineEventType {
        SCTimeLineEvent_Message,
        SCTimeLineEvent_Picture,
        SCTimeLineEvent_Video,
        SCTimeLineEvent_Location,
        SCTimeLineEvent_Audio,
        SCTimeLineEvent_ActivityProfilePictureChanged,
        SCTimeLineEvent_ActivityBroadcastEvent,
        SCTimeLineEvent_ActivityUserStatusChanged,
        SCTimeLineEvent_ActivityBroadcastAttended,
        SCTimeLineEvent_ActivityVideoWatched,
        SCTimeLineEvent_ActivityContentInfoRequest,
        SCTimeLineEvent_ActivityFriendsInvited,
        SCTimeLineEvent_ActivityFriendJoined,
        SCTimeLineEvent_ActivityContentShared,
        SCTimeLineEvent_ActivityLike
    }

    /****************************************************************************************
     * Static helpers
     ****************************************************************************************/
    public static String eventTypeForType(SCTimelineEventType type) {
    	// Every constant except SCTimeLineEvent_Message has its own case, so this default is
    	// returned only for Message; a null type throws in the switch.
    	String identifier = "SCTLE_Message";
    	switch (type) {
            case SCTimeLineEvent_Audio:
                identifier = "SCTLE_Audio";
                break;
    		case SCTimeLineEvent_Video:
    			identifier = "SCTLE_Video";
    			break;
			case SCTimeLineEvent_Picture:
				identifier = "SCTLE_Picture";
				break;
			case SCTimeLineEvent_Location:
				identifier = "SCTLE_Location";
				break;
			//-----------------------------------------------
			case SCTimeLineEvent_ActivityBroadcastEvent:
				identifier = "SCTLE_ActivityBroadcast";
				break;
			case SCTimeLineEvent_ActivityUserStatusChanged:
				identifier = "SCTLE_ActivityUserStatus";
				break;
			case SCTimeLineEvent_ActivityProfilePictureChanged:
				identifier = "SCTLE_ActivityProfilePicture";
				break;
			case SCTimeLineEvent_ActivityBroadcastAttended:
				identifier = "SCTLE_ActivityBroadcastAttended";
				break;
			case SCTimeLineEvent_ActivityVideoWatched:
				identifier = "SCTLE_ActivityVideoWatched";
				break;
			case SCTimeLineEvent_ActivityContentInfoRequest:
				identifier = "SCTLE_ActivityContentInfoRequest";
				break;					
			case SCTimeLineEvent_ActivityFriendsInvited:
				identifier = "SCTLE_ActivityFriendsInvited";
				break;				
			case SCTimeLineEvent_ActivityFriendJoined:
				identifier = "SCTLE_ActivityFriendJoined";
				break;							
			case SCTimeLineEvent_ActivityContentShared:
				identifier = "SCTLE_ActivityContentShared";
				break;	
			case SCTimeLineEvent_ActivityLike:
				identifier = "SCTLE_ActivityLike";
				break;												
    	}
    	return identifier;
    }


    /****************************************************************************************
     * Internal static
     ****************************************************************************************/

    static Cache<String, S3Image> imageCache = new Cache<String, S3Image>(20);

    /**
     * Static synchronized, so getImage and putImage serialize on the SCTimeline class lock.
     */
    public synchronized static S3Image getImage(String url){
        return imageCache.get(url);
    }

    public synchronized static void putImage(String url, S3Image image){
        imageCache.put(url, image);
    }

    /**
     * The monitor currently registered; it is replaced and cleared only while holding
     * monitorMutex.
     */
    protected static SCTimelineBroadcastMonitor broadcastMonitor = null;

    protected static String monitorMutex = "mutex";

    /****************************************************************************************
     * SCTimelineBroadcastMonitor
     ****************************************************************************************/
    protected class SCTimelineBroadcastMonitor implements  Runnable{
        /**
         * Broadcasts from the previous poll, null until the first poll; carried over from a
         * replaced monitor so its first poll compares instead of posting the full list again.
         */
        protected SCBroadcastList lastOnlineList = null;
        protected String mutex = "mutex";
        /**
         * Cleared by stopMonitor or by an empty poll; the loop checks it at the top of each pass.
         */
        protected boolean active = true;


        /**
         * Under monitorMutex, stops any registered monitor, inherits its last list and registers
         * itself; the thread is started after the lock is released.
         */
        public SCTimelineBroadcastMonitor(){
            synchronized (monitorMutex){
                if(broadcastMonitor != null){
                    broadcastMonitor.stopMonitor();
                    lastOnlineList = broadcastMonitor.lastOnlineList;
                    broadcastMonitor = null;
                }
                broadcastMonitor = this;
            }
            new Thread(this).start();
        }

        @Override
        public void run() {
            Ln.e("fc_tmp", "SCTimelineBroadcastMonitor - start");
            while(active){
                // A timestamp 24 hours before now (1000 * 60 * 60 * 24 = 86,400,000 ms), passed to
                // listBroadcast together with true and 100.
                long timeDiff = System.currentTimeMillis() - (1000 * 60 * 60 * 24);
                Ln.e("fc_tmp", "SCTimelineBroadcastMonitor : " + timeDiff);
                SCBroadcastList broadcasts = SCCoreFacade.instance().listBroadcast(true, timeDiff, 100);
                // A null result becomes an empty list, so the size checks below work and the loop
                // ends after this pass.
                if(broadcasts == null){
                    broadcasts = new SCBroadcastList();
                }
                Ln.e("fc_tmp", "Live Broadcasts: " + broadcasts.get().size());

                // First poll: the whole list is posted unconditionally.
                if(lastOnlineList == null){
                    lastOnlineList = broadcasts;
                    ArrayList<SCFriendGroup> evList = new ArrayList<SCFriendGroup>();
                    evList.addAll(lastOnlineList.get());
                    Ln.e("fc_tmp", "Submit SCBroadcastStatusEvent: " + evList.size());
                    SCCoreFacade.instance().postEvent(new SCBroadcastStatusEvent((java.util.List) evList), false);
                }
                else{
                    // Previous broadcasts indexed by id, for lookup against the current poll.
                    HashMap<String, SCFriendGroup> dict = new HashMap<String, SCFriendGroup>();
                    for(SCBroadcast broadcast : lastOnlineList.get()){
                        dict.put(broadcast.getId(), broadcast);
                    }

                    // A size change alone already counts as a change.
                    boolean didChange = (lastOnlineList.get().size() != broadcasts.get().size());

                    // Starts with every previous broadcast; each current one whose id was known is
                    // removed, and any unknown id marks a change. Example: previous {A,B}, current
                    // {B,C}: sizes match, B is removed, C flags a change, leaving offline = {A}.
                    // Removal relies on the current broadcast object being equal to the stored
                    // one.
                    ArrayList<SCFriendGroup> offline = new ArrayList<SCFriendGroup>(dict.values());
                    for(SCBroadcast broadcast : broadcasts.get()){
                        SCFriendGroup b = dict.get(broadcast.getId());
                        if(b != null){
                            offline.remove(broadcast);
                        }
                        else{
                            didChange = true;
                        }
                    }
                    lastOnlineList = broadcasts;
                    // Broadcasts that vanished are flagged as no longer live before being posted.
                    for(SCFriendGroup broadcast : offline){
                        ((SCBroadcast) broadcast).setLive(false);
                    }
                    if(broadcasts.get().size() > 0){
                        // The posted list is the vanished broadcasts followed by all current ones;
                        // in the example above, {A, B, C} with A not live.
                        offline.addAll(broadcasts.get());
                    }
                    if(didChange){
                        Ln.e("fc_tmp", "onChange: Submit SCBroadcastStatusEvent: " + offline.size());
                        SCCoreFacade.instance().postEvent(new SCBroadcastStatusEvent((java.util.List) offline), false);
                    }
                }
                // An empty poll ends the monitor; otherwise it waits 5000 ms, and stopMonitor's
                // notifyAll cuts the wait short. An interrupt is ignored and the loop rechecks
                // active.
                if(broadcasts.get().size() == 0){
                    active = false;
                    break;
                }
                else{
                    synchronized (mutex){
                        try{
                            mutex.wait(1000 * 5);
                        }
                        catch(InterruptedException ex){
                            //nop
                        }
                    }
                }
            }

            synchronized (monitorMutex){
                // Clears the static reference only if it still points at this monitor, so a
                // replacement registered meanwhile stays in place.
                if(this.equals(broadcastMonitor)){
                    broadcastMonitor = null;
                }
            }
        }

        /**
         * Sets the flag before waking the waiting thread, so the woken loop sees active false at
         * its next check and exits.
         */
        public void stopMonitor(){
            active = false;
            synchronized (mutex){
                mutex.notifyAll();
            }
        }
    }

    
    /****************************************************************************************
     * Public
     ****************************************************************************************/
    @Override
    protected void finalize() throws Throwable {
    	// Stops and clears whichever monitor is registered statically, whichever SCTimeline
    	// instance started it.
    	if(broadcastMonitor != null){
			broadcastMonitor.stopMonitor();
			broadcastMonitor = null;
    	}
    	super.finalize();
    }

    /** 
     * Starts monitor that posts a SCBroadcastStatusEvent whenever the list of
     * live broadcasts changes
     */
    public void startLiveBroadcastMonitor(){
    	// Returns when an active monitor is already registered; otherwise the new monitor's
    	// constructor replaces any inactive registered one and starts its thread.
    	synchronized (monitorMutex) {
			if(broadcastMonitor != null && broadcastMonitor.active){
				return;
			}
		}
		new SCTimelineBroadcastMonitor();
    }

    /**
     * Stops monitor
     */
    public void stopLiveBroadcastMonitor(){
    	// Only signals the thread; the static reference is cleared by the thread itself when its
    	// loop ends.
    	synchronized (monitorMutex) {
			if(broadcastMonitor != null && broadcastMonitor.active){
				broadcastMonitor.stopMonitor();
			}
		}
    }

    
	public boolean submitTimelineEvent(final Activity activity, 
			   			               final String description,
			   			               final SCRichMediaObject mediaObject,
			   			               final SCRichMediaObject.UploadProgress progress,
			   			               final SCRichMediaObject.UploadCompletion completion){
		// Same as the full overload with no tags and no extended JSON.
		return submitTimelineEvent(activity, description, mediaObject, progress, completion, null, null);
	}

    
    public boolean submitTimelineEvent(final Activity activity,
                                       final String description,
                                       final SCRichMediaObject mediaObject,
                                       final SCRichMediaObject.UploadProgress progress,
                                       final SCRichMediaObject.UploadCompletion completion,
                                       final ArrayList<String> tags,
                                       final HashMap<String, String> extendedJson){
    	// Default type, kept when there is no media object or its media type has no case below.
    	SCTimelineEventType eType = SCTimelineEventType.SCTimeLineEvent_Message;
    	
		if(mediaObject != null){
			// map the media type code to a timeline event type
			switch(mediaObject.getMediaType()){
				// Location and Google place both map to Location, image and file both map to
				// Picture, and any unlisted media type stays Message.
				case SCRichMediaObject.TYPE_LOCATION:
					eType = SCTimelineEventType.SCTimeLineEvent_Location;
					break;
				case SCRichMediaObject.TYPE_GOOGLE_PLACE:
					eType = SCTimelineEventType.SCTimeLineEvent_Location;
					break;
				case SCRichMediaObject.TYPE_AUDIO:
					eType = SCTimelineEventType.SCTimeLineEvent_Audio;
					break;
				case SCRichMediaObject.TYPE_IMAGE:
					eType = SCTimelineEventType.SCTimeLineEvent_Picture;
					break;
				case SCRichMediaObject.TYPE_FILE:
					eType = SCTimelineEventType.SCTimeLineEvent_Picture;
					break;
				case SCRichMediaObject.TYPE_VIDEO:
					eType = SCTimelineEventType.SCTimeLineEvent_Video;
					break;
                case SCRichMediaObject.TYPE_BROADCAST:
                    eType = SCTimelineEventType.SCTimeLineEvent_ActivityBroadcastEvent;
                    break;
			}
			final SCTimelineEventType fType = eType;
			// Captured as finals so the upload callback can read type and size later.
			final SCRichMediaObject.MediaSize fMediaSize = mediaObject.getMediaSize();

			// Upload path: the return value is whatever onUploadObject returns; the event itself
			// is written later from the callback, and only on success.
			if(mediaObject.needsUpload()){
				return
						mediaObject.onUploadObject(activity, progress, new SCRichMediaObject.UploadCompletion() {

							@Override
							public void uploadCompleted(final String mediaKey, final String mediaUrl, boolean success) {

								if(success){

									int w = 0;
									int h = 0;
                                    // Without a media size the event is written with width and
                                    // height 0.
                                    if(fMediaSize != null){
                                        w = fMediaSize.w;
                                        h = fMediaSize.h;

                                    }

                                    Ln.e("fc_tmp", "onUploadObject: completed, copy files...");
                                    // Places the local source file at the path MediaUtil gives for
                                    // the new media key, so the media is available under that key.
                                    if(mediaObject.getRichMessageObject() != null
                                            && mediaObject.getRichMessageObject() instanceof SCMediaSendObject){
                                        String source = ((SCMediaSendObject)mediaObject.getRichMessageObject()).getPath();
                                        String target = MediaUtil.getMediaPathForKey(mediaKey, false);
                                        Ln.e("fc_tmp", "onUploadObject: source: " + source + " / " + target);

                                        // Skipped when target equals source, since deleting dst
                                        // would otherwise remove the source before it is copied.
                                        if(target != null && !target.equals(source)){
                                            File dst = new File(target);
                                            File src = new File(source);

                                            if(dst.exists()){
                                                dst.delete();
                                            }
                                            Ln.e("fc_tmp", "onUploadObject: copy file to : " + target);
                                            FileUtil.copyFile(null, src, dst);

                                            //
                                            // check and copy thumbnails
                                            //
                                            String tmp = src.getParent() + "/thumb-" + src.getName();
                                            File tfile = new File(tmp);
                                            if(tfile.exists()){
                                                String tname = MediaUtil.getMediaPathForKey(mediaKey, true);
                                                if(tname != null){
                                                    Ln.e("fc_tmp", "onUploadObject: copy file to : " + tname);
                                                    FileUtil.copyFile(null, tfile, new File(tname));
                                                }
                                            }
                                        }
                                    }

									final int fw = w;
									final int fh = h;
									// The event is written on a new thread rather than in this
									// callback; media data is stored under the event id only when
									// writing returned one.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											String eId = submitTimelineEvent(fType, mediaObject.getUserid(), description, mediaKey, fw, fh, tags, extendedJson );
                                            if(eId != null){
                                                mediaObject.storeMediaData(eId);
                                            }
										}
									}).start();
								}
                                // Called on both success and failure, and on success before the
                                // background write above finishes, so it does not report whether
                                // the timeline write succeeded.
                                if(completion != null){
                                    completion.uploadCompleted(mediaKey, mediaUrl, success);
                                }
							}
						});
			}
			
			else{
				// No upload needed: the event is written at once, and the completion and return
				// value both follow whether an event id came back.
				int w = 0;
				int h = 0;
				if(fMediaSize != null){
					w = fMediaSize.w;
					h = fMediaSize.h;
				}
				
				String eID = submitTimelineEvent(fType, mediaObject.getUserid(), description, mediaObject.getMediaKey(), w, h, tags, extendedJson);
				if(eID != null){
					if(completion != null){
						completion.uploadCompleted(mediaObject.getMediaKey(), mediaObject.getMediaUrl(), true);
					}
					return true;
				}
				else{
					if(completion != null){
						completion.uploadCompleted(null, null, false);
					}
					return false;
				}
			}
		}
		else{
			// No media object: the event goes out under the profile user id with no media key and
			// size 0x0, and progress and completion are never called.
			String eID = submitTimelineEvent(eType, SCProfileHandler.instance().getProfileUserId(), description, null, 0, 0, tags, extendedJson);
			if(eID == null){
				return false;
			}
			else{
				Ln.w("fc_tmp", "submitTimelineEvent: " + eID);
			}
		}
		
    	return true;
    }

    public String submitTimelineEvent(SCTimelineEventType eType,
    								     String userId,
				    		             String description,
				    		             String mediaKey,
				    		             int w,
				    		             int h,
                                         ArrayList<String> tags, HashMap<String, String> extendedJson){
    	// The first argument is passed as null; on a non-null id the event is also announced
    	// locally, and a null id is returned to the caller unchanged.
    	String eID = SCCoreFacade.instance().writeTimeline(null, userId, eventTypeForType(eType), description, mediaKey, w, h, tags, extendedJson);
    	if (eID != null) {
			// Built from the submitted values with the device's current time, not a time returned
			// by the write.
			SCTimelineEventData data = new SCTimelineEventData(eID);
			data.setUserid(userId);
			data.setTimestamp(System.currentTimeMillis());
			data.setType(eventTypeForType(eType));
			data.setDescription(description);
			data.setMedia(mediaKey);
			// Posted with source APP on the default EventBus, then a change notification goes out
			// for friends.
			EventBus eBus = EventBus.getDefault();
			SCIncomingTimelineEvent e = new SCIncomingTimelineEvent(SCEventSource.APP, data);
			eBus.post(e);
			data.getManager().notifyChangeEventForFriends();
		}
    	return eID;
    }
}
