/*
 * Base for a timeline list item driven by FlexibleAdapter: each item wraps one SCTimelineEventData
 * and binds its sender title, formatted time, profile picture, like and dislike counts and action
 * buttons onto a view holder supplied by a subclass. The title and time are resolved once in the
 * constructor. bindViewHolder runs on every bind: it resets per-bind state, fills the header and
 * counts, then wires click listeners that route to protected on... hooks, several of which are
 * empty for subclasses to override. Like and dislike toggles run as SimpleAsyncTasks registered
 * with an AsyncTaskHandler under fixed tags, and onDestroy cancels them all.
 */
package com.belmevia.sdk.pub.gui.timeline.items.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.db.datamanager.SCLikeManager;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.custom.SCFlipView;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.storage.SCImageLoader;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * T is the concrete holder type. Subclasses supply the layout through getLayoutRes() and build the
 * holder in interanlCreateViewHolder.
 */
public abstract class SCTimelineItemBase<T extends SCTimelineItemBaseViewHolder> extends AbstractFlexibleItem<T> {
	
	private String userid;
	private String _id;
	private String _title;
	private String _time;
	/**
	 * DateFormat.getInstance() gives the default-locale short date and time style. It is used only
	 * once, in the constructor, to build _time.
	 */
	private DateFormat _timeFormat = DateFormat.getInstance();
	private boolean _isDownloadable;
	private boolean _isExternalViewable;
	/**
	 * Set only by a successful profile-image download whose view tag still matches; cleared at
	 * each bind and before each load.
	 */
	private Bitmap userimage = null;
	private SCFriendData friendData = null;
	/**
	 * Event id of a like toggle that is still in flight, or null when none is pending.
	 */
	protected String liking = null;
	/**
	 * Every task added through addTask lives here, keyed by tag, so that onDestroy can cancel them
	 * together.
	 */
	private AsyncTaskHandler _taskHandler = new AsyncTaskHandler();
	private SCTimelineEventData _data;
	

    /**
     * data must be non-null because its id is read at once. If a local friend record exists, the
     * title comes from the event's manager. Otherwise the title starts empty and a background
     * thread fetches the user info and fills in friendData and _title later. A view bound before
     * that thread finishes shows the empty title until it is bound again.
     */
    public SCTimelineItemBase(SCTimelineEventData data, boolean isDownloadable, boolean isExternalViewable) {
    	_isDownloadable = isDownloadable;
    	_isExternalViewable = isExternalViewable;
    	_data = data;
    	_id = data.getId();
    	userid = data.getUserid();
    	try {
    		// A failed lookup is swallowed and leaves friendData null, which sends control into
    		// the remote fetch below.
    		friendData = SCFriendData.dao().queryForId(userid);
    	}
    	catch(Exception e) {}
    	
    	if(friendData != null) {
	        _title = data.getManager().getSendersDisplayName();
    	}
    	else {
    		_title = "";
    		final SCTimelineItemBase<T> self = this;
    		
    		Thread worker = new Thread(new Runnable() {
				
				@Override
				public void run() {
					SCFriendData fd = SCCoreFacade.instance().getUserInfo(userid);
					// Applies the result only if it is for the same user id, so a reply for
					// another user never renames this item.
					if(fd != null && self.userid.equals(fd.getId())) {
						self.friendData = fd;
						self._title = fd.getDisplayName();
					}
				}
			});
    		worker.start();
    		
    	}
        // The timestamp is treated as epoch milliseconds by new Date(long). setTime can later
        // replace this string.
        _time = _timeFormat.format(new Date(data.getTimestamp()));
        
    }
    
    private View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(getLayoutRes(), parent, false);
    }

    /**
     * Reached only through the final createViewHolder, which passes the view and adapter through
     * unchanged.
     */
    protected abstract T interanlCreateViewHolder(View view, FlexibleAdapter adapter);
	
	/**
	 * Returns whatever the handler returns for this tag. The toggles use the tags "like" and
	 * "dislike".
	 */
	public SimpleAsyncTask<?> addTask(String tag, SimpleAsyncTask<?> task) {
 		return _taskHandler.add(tag, task);
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal only for the same concrete class wrapping events with equal ids. The comparison
		// reads _data's id, so setId does not affect equality.
		if(o.getClass() == getClass()) {
			SCTimelineItemBase<?> item = (SCTimelineItemBase<?>) o;
			return this._data.getId().equals(item._data.getId());
		}
		
		return false;
	}
	
	public SCTimelineEventData getData() {
		return _data;
	}
	
	/**
	 * Counts are read live from the event data on each call, so updateLikes always shows the
	 * manager's latest numbers.
	 */
	public int getDislikes() {
		return _data.getDislikeCount();
	}
	
	public String getId() {
		return _id;
	}
	
	public int getLikes() {
		return _data.getLikeCount();
	}

	
	public String getTime() {
		return _time;
	}

	public String getTitle() {
		return _title;
	}
	
	public Bitmap getUserimage() {
		return userimage;
	}
	
	public boolean isDisliked() {
		return _data.getManager().isDisliked();
	}
	
	public boolean isDownloadable() {
		return _isDownloadable;
	}
	
	public boolean isExternalViewable() {
		return _isExternalViewable;
	}

	public boolean isLiked() {
		return _data.getManager().isLiked();
	}

	@Override
	public boolean isSwipeable() {
		return true;
	}
	
	protected void onAttached(T holder, int pos) {
		Ln.e("fc_tmp", "SCTimelineItemBase.onAttached() - pos: %d", pos);
	}

	protected void onBeginDisliking(T holder) {
		
	}

	protected void onBeginLiking(T holder) {
		
	}

	protected void onBindHeader(T holder) {

		SCBaseController.setText(holder.getTextTitle(), getTitle());
		SCBaseController.setText(holder.getTextTime(), getTime());
        updateUserImage(holder);

		
        // A header tap opens the sender's contact detail through onHeaderViewClicked. Layouts
        // without a header view get no listener.
        if(holder.getHeaderView() != null) {
			holder.getHeaderView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHeaderViewClicked(v);
				}
			});
		}
	}
	
	protected void onButtonDownloadClicked(FlexibleAdapter adapter, T holder, int position, List payloads) {
	}

	protected void onButtonFullscreenClicked(FlexibleAdapter adapter, T holder, int position, List payloads) {
	}
	
	protected void onButtonMoreMenuClicked(FlexibleAdapter adapter, T holder, int position, List payloads) {
	}
	
	/**
	 * Nothing is shared when there is no event or it has no type. With a media key, a link is
	 * built in the background and shared with the description, if there is one. Without a media
	 * key, only a non-empty description is shared. With neither, the tap does nothing.
	 */
	protected void onButtonShareClicked(FlexibleAdapter adapter, T holder, int position, List payloads) {
		if(getData() == null)
			return;
		if(getData().getType() == null)
			return;
			
		final Intent intent = new Intent();
		// The front view's context must be an Activity, or this cast throws.
		final Activity context = (Activity)holder.getFrontView().getContext();
        intent.setAction(Intent.ACTION_SEND);

        final String messageText = getData().getDescription();
        final String mediaKey = getData().getMedia();
        if(mediaKey != null) {
        	new SimpleAsyncTask<String>(context) {
        		
        		@Override
        		protected String doInBackground(Void... params) {
        			String s = mediaKey;
        			
    				if(s.startsWith("bcast://")) {
    					getData().getMedia();
    					s = "video://" + mediaKey.substring(8) + ".webm";
    				}
        			
        			return SCRichMessagingManager.generateMediaLink(s);
        		}
        		
        		@Override
        		protected void onSuccess(String result) {
        			// A null link shares nothing.
        			if(result != null) {
        				// Any exception from building or starting the send intent is swallowed, so
        				// a failed share is silent.
        				try {
        					intent.setType("text/plain");
        					if(messageText != null && messageText.length() > 0)
        						intent.putExtra(Intent.EXTRA_TEXT, messageText + "\n\n" + result + "\n\n Link shared by SampleApp");
        					else
        						intent.putExtra(Intent.EXTRA_TEXT, result + "\n\n Link shared by SampleApp");
        					
        					context.startActivity(intent);
        				}
        				catch(Exception e) {}
        			}

        		}
        	}.execute();
        	// Returns here so the text-only branch below never runs when a media key exists.
        	return;
        }
        else if(messageText != null && messageText.length() > 0) {
        	intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, messageText);
            context.startActivity(intent);
        }
	}
	
	/**
	 * The owner must call this when the item goes away, or pending toggles keep running and call
	 * back into stale holders.
	 */
	public void onDestroy() {
		_taskHandler.cancelAll();
	}

	protected void onDetached(T holder, int pos) {
		Ln.e("fc_tmp", "SCTimelineItemBase.onDetached() - pos: %d", pos);
	}

	/**
	 * Unlike liking, there is no pending-id guard here. Only the disabled button blocks repeat
	 * taps until onFinished enables it again. The transient-state flag is set for the same span.
	 */
	protected void onDislikeChecked(final SCFlipView v, final T holder) {
	    final Context context = holder.itemView.getContext();
		v.setEnabled(false);
        holder.itemView.setHasTransientState(true);
		onBeginDisliking(holder);
		addTask("dislike", new SimpleAsyncTask<Boolean>(context, -1L, null, null) {

			@Override
			protected Boolean doInBackground(Void... params) {
				return _data.getManager().toggleDislike();
			}

			@Override
			protected void onSuccess(Boolean result) {
				Ln.d("fc_tmp", "SCTimelineItemBase.onSuccess() - dislike");
				// Refreshes the counts shown on the holder first, then tells the manager to
				// publish the change.
				updateLikes(holder, true);
				_data.getManager().notifyChangeEventForFriends();
			}

			@Override
			protected void onFailure() {
				Ln.d("fc_tmp", "SCTimelineItemBase.onFailure() - dislike");
				// Restores the button to the stored dislike state, undoing the optimistic flip
				// made by the click listener.
				v.flipSilently(_data.getManager().isDisliked());
			}

			@Override
			protected void onFinished() {
				v.setEnabled(true);
                holder.itemView.setHasTransientState(false);
				onFinishDisliking(holder);
			}

			
			
		}).execute();
		
	}

	/**
	 * Skipped when userid is null or equals the profile user id reported by SCProfileHandler.
	 * Otherwise the user info is fetched in the background, and the contact detail opens only for
	 * a confirmed user. The view's context must be an Activity.
	 */
	public void onHeaderViewClicked(final View v) {
		Ln.e("fc_tmp", "onHeaderViewClicked: " + userid);
		String profileUserid = SCProfileHandler.instance().getProfileUserId();
		if(userid != null && !userid.equals(profileUserid)) {

			new SimpleAsyncTask<SCFriendData>(v.getContext()) {

				@Override
				protected SCFriendData doInBackground(Void... params) {
					return SCCoreFacade.instance().getUserInfo(userid);
				}

				@Override
				protected void onSuccess(SCFriendData result) {
					if(result != null && result.isConfirmed()) {
						C2CallSdk.instance().getStartControl().openContactDetail((Activity) v.getContext(), v, 0, result, StartType.Activity);
					}
				}
				
			}.execute();
		}
	}

	protected void onDeleteItemClicked(FlexibleAdapter adapter, T holder, int position, List payloads) {
	}

	protected void onFinishDisliking(T holder) {
		
	}
	
	protected void onFinishLiking(T holder) {
		
	}
	
	/**
	 * One like toggle at a time per item. liking holds the event id while a toggle is pending, and
	 * further taps are ignored. liking is reset when the toggle finishes and in bindViewHolder.
	 */
	protected void onLikeChecked(final SCFlipView v, final T holder) {
		final String id = _data != null ? _data.getId() : null;
		if(liking == null && id != null) {

										
			final Context context = holder.itemView.getContext();
			v.setEnabled(false);
            holder.itemView.setHasTransientState(true);
            SCTimelineEventData data = _data;
            // reuse the shared instance of this event if one is already being liked elsewhere
            SCTimelineEventData likedData = SCLikeManager.Companion.getLikedTimelineMap().get(data.getId());
			// The shared map gains this event only if the id is absent. This method never removes
			// entries.
			if(likedData == null)
				SCLikeManager.Companion.getLikedTimelineMap().put(data.getId(), data);
			liking = id;
			onBeginLiking(holder);
			// The toggle runs on the shared instance when there is one, so two items for the same
			// event flip one state object.
			final SCTimelineEventData updatedData = likedData != null ? likedData : data;
			addTask("like", new SimpleAsyncTask<Boolean>(context, -1L, null, null) {
				
				@Override
				protected void onFailure() {
					if(updatedData == null)
						return;
					Ln.d("fc_tmp", "SCTimelineItemBase.onFailure() - like");
					v.flipSilently(updatedData.getManager().isLiked());
					// On failure, the button is reset to the shared instance's liked state, and
					// the counts are refreshed.
					updateLikes(holder, true);
				}

				@Override
				protected void onFinished() {
					if(updatedData == null)
						return;
					v.setEnabled(true);
                    holder.itemView.setHasTransientState(false);
					liking = null;
					onFinishLiking(holder);
					
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					if(updatedData == null)
						return false;
					return updatedData.getManager().toggleLike();
				}

				@Override
				protected void onSuccess(Boolean result) {
					if(updatedData == null)
						return;
					String s = updatedData.getId();
					// bindViewHolder clears liking, so a result that arrives after a rebind is not
					// applied to the recycled holder.
					if(liking != null && liking.equals(s)) {
						Ln.d("fc_tmp", "SCTimelineItemBase.onSuccess() - like");
						updateLikes(holder, true);
						updatedData.getManager().notifyChangeEventForFriends();
					}
				}
				
			}).execute();
		}
	}

	/**
	 * Final, so every subclass goes through the same path. The adapter inflates the view from
	 * getLayoutRes().
	 */
	@Override
	public final T createViewHolder(
			View view, FlexibleAdapter adapter) {
        return interanlCreateViewHolder(view, adapter);
	}
	
	/**
	 * Changes only what getId() returns. equals still compares _data's id.
	 */
	public void setId(String id) {
		_id = id;
	}
	
	public void setTime(String time) {
		_time = time;
	}

	public void setTitle(String title) {
		_title = title;
	}
	
	protected void updateLikes(T holder) {
		updateLikes(holder, false);
	}
	
	/**
	 * byUser is true after a toggle and false from bindViewHolder. The base class ignores it, but
	 * overrides can use it.
	 */
	protected void updateLikes(T holder, boolean byUser) {
		SCBaseController.setText(holder.getTextLikes(), "" + getLikes());
		SCBaseController.setText(holder.getTextDislikes(), "" + getDislikes());
	}
	
    /**
     * The picture view is tagged with this item's userid. A late callback for a holder that has
     * since been rebound to another user sees a different tag and is dropped. A bitmap returned at
     * once is shown directly. Otherwise the placeholder shows until the listener posts the image
     * on the UI thread, which happens only when the view's context is an Activity.
     */
    protected void updateUserImage(final T holder) {
        if(holder.getPictureView() != null) {
            final String loadingUserid = userid;
            holder.getPictureView().setTag(loadingUserid);
            // Cleared here so the check after the call can tell whether the listener already
            // delivered an image synchronously.
            userimage = null;
            Bitmap pi = SCImageLoader.getInstance().getProfileImageforUserid(userid, new SCImageLoader.SCImageLoaderListener() {
                @Override
                public void imageDownloadSuccess(String imageUrl, Bitmap image) {
                    if(!loadingUserid.equals(holder.getPictureView().getTag())) {
                        Ln.d("fc_bitmap", "Loaded Bitmap belongs to different userid!");
                        return;
                    }
                    userimage = image;
                    Context ctx = holder.getPictureView().getContext();

                    if(ctx instanceof Activity) {
                        final Bitmap bmp = image;
                        ((Activity)ctx).runOnUiThread(new Runnable() {
                            public void run() {
                                holder.getPictureView().setImageBitmap(bmp);
                            }
                        });
                    }
                }

                @Override
                public void imageDownloadFailed(String imageUrl, int reason, String message) {
                    Context ctx = holder.getPictureView().getContext();

                    if(ctx instanceof Activity) {
                        final int placeHolderId = defaultUserimageDrawable();
                        ((Activity)ctx).runOnUiThread(new Runnable() {
                            public void run() {
                                // A placeholder id of 0 means none, so the picture is cleared
                                // instead.
                                if(placeHolderId != 0 && holder.getPictureView().getResources() != null) {
                                    Drawable placeholder = holder.getPictureView().getResources().getDrawable(placeHolderId);
                                    holder.getPictureView().setImageDrawable(placeholder);
                                }
                                else {
                                    holder.getPictureView().setImageDrawable(null);
                                }
                            }
                        });
                    }
                }

                @Override
                public void imageDownloadProgress(String imageUrl, int progress) {

                }
            }, true);

            // A non-null return is an image already available, shown without waiting for the
            // listener.
            if(pi != null) {
                holder.getPictureView().setImageBitmap(pi);
            }
            else if(userimage == null) {
                if(defaultUserimageDrawable() != 0 && holder.getPictureView().getResources() != null) {
                    Drawable placeholder = holder.getPictureView().getResources().getDrawable(defaultUserimageDrawable());
                    holder.getPictureView().setImageDrawable(placeholder);
                }
                else {
                    holder.getPictureView().setImageDrawable(null);
                }
            }
        }
    }

    /**
     * 0 means no placeholder. Subclasses return a drawable resource id to show while loading or
     * after a failure.
     */
    protected int defaultUserimageDrawable() {
        return 0;
    }
	
	@Override
	public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final T holder, final int position, final List<Object> payloads) {
        userimage = null;
        // Clears the pending-like guard so a toggle started under an earlier bind cannot block
        // taps or update this holder.
        liking = null;
		updateLikes(holder);
		onBindHeader(holder);
		if(holder.getButtonLike() != null) {
			holder.getButtonLike().flipSilently(isLiked());
		}
		if(holder.getButtonDislike() != null) {
			holder.getButtonDislike().flipSilently(isDisliked());
		}
		// A tap flips the button, then toggles the like (or dislike); a failure flips it back.
		SCBaseController.bindClickListener(holder.getButtonLike(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SCFlipView) v).flipSilently(!v.isSelected());
				onLikeChecked((SCFlipView) v, holder);
			}
		});
		SCBaseController.bindClickListener(holder.getButtonDislike(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SCFlipView) v).flipSilently(!v.isSelected());
				onDislikeChecked((SCFlipView) v, holder);
			}
		});
		
		// Download progress is hidden on every bind. Download and fullscreen visibility come from
		// the constructor flags.
		SCBaseController.setVisibility(holder.getProgressDownload(), false);
		SCBaseController.setVisibility(holder.getButtonDownload(), _isDownloadable);
		SCBaseController.setVisibility(holder.getButtonFullscreen(), _isExternalViewable);
		
	    SCBaseController.bindClickListener(holder.getButtonDownload(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonDownloadClicked(adapter, holder, position, payloads);
			}
		});
	    SCBaseController.bindClickListener(holder.getButtonShare(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonShareClicked(adapter, holder, position, payloads);
				
			}
		});
		
	    // The share button and the share view both lead to the same share handler.
	    SCBaseController.bindClickListener(holder.getShareView(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonShareClicked(adapter, holder, position, payloads);
				
			}
		});

		
		SCBaseController.bindClickListener(holder.getButtonMoreMenu(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonMoreMenuClicked(adapter, holder, position, payloads);
			}
		});
		
		SCBaseController.bindClickListener(holder.getButtonFullscreen(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonFullscreenClicked(adapter, holder, position, payloads);
			}
		});
		
	    // The rear-left view, revealed by a swipe, acts as the delete action.
	    SCBaseController.bindClickListener(holder.getRearLeftView(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDeleteItemClicked(adapter, holder, position, payloads);
				
			}
		});
	   
		
		// Removes the listener from the previous bind, so a recycled holder does not report attach
		// events with an old position.
		if(holder.getAttachmentListener() != null)
			holder.itemView.removeOnAttachStateChangeListener(holder.getAttachmentListener());
		
		if(holder.getAttachmentListener() != null) {
			Ln.e("fc_tmp", "SCTimelineItemBase.removeOnAttachStateChangeListener() - pos: %d", position);
			holder.itemView.removeOnAttachStateChangeListener(holder.getAttachmentListener());
		}
		View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				onAttached(holder, position);				
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				onDetached(holder, position);
			}
		};
		// Stored on the holder so the next bind can find it and remove it.
		holder.setAttachmentListener(listener);
		holder.itemView.addOnAttachStateChangeListener(listener);
		
	}

	@Override
	public abstract int getLayoutRes();
	
}
