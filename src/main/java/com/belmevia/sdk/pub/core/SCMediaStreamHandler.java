package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belmevia.lib.androidlog.Ln;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is the central class for handling media streams in C2Call SDK.
 * <p>
 * All the streams are supported using an internal pool of ExoPlayer instances, which can be acquired to attach to some
 * PlayerView instance.
 *
 */
public class SCMediaStreamHandler implements Runnable {

	/**
	 * Pool size. Player IDs are indexes 0..2 into playerList, and every ID check uses this bound.
	 */
	public static final int MAX_PLAYER_INSTANCES = 3;
	
	/**
	 * Listener class for receiving callbacks on media item playback
	 */
	public interface SCMediaStreamListener {
		/**
		 * Is called once a player supports playing a new item
		 * @param playerId ID of the player which has been prepared to play media-item
		 */
		public void onMediaPrepared(int playerId);
		/**
		 * Is called every time a new resize event happens during media item playback startup
		 * @param playerId ID of the player which has been resized
		 */
		public void onMediaResize(int playerId);
		/**
		 * Is called every time that a new media item playback has been started
		 * @param playerId ID of the player which has been started to play media-item
		 */
		public void onMediaStart(int playerId);
		/**
		 * Is called after a media item has been stopped to constantly play media item
		 * @param playerId ID of the player which has finished playing the media item
		 */
		public void onMediaCompleted(int playerId);
		/**
		 * Is called every time that the playback of a media item has been paused
		 * @param playerId ID of the player which has been paused
		 */
		public void onMediaPause(int playerId);
		/**
		 * Is called every time that a player prepared to play a media item buffers new data to continue smooth playback
		 * @param playerId ID of the player which is buffering
		 */
		public void onMediaBuffering(int playerId);
		/**
		 * Is called after a player has resumed after a buffering event which liked to pause playback
		 * @param playerId ID of the player which has resumed playback
		 */
		public void onMediaContinue(int playerId);
		/**
		 * Is called every time that a new update of current playback position is generated
		 * @param playerId ID of the player which is reporting progress
		 * @param playerTime current playback position in playing media item
		 * @param duration duration of the playing media item
		 */
		public void onMediaProgress(int playerId, long playerTime, long duration);
		/**
		 * Is called every time an error happens during playback of a media item
		 * @param playerId ID of the player which generated an error event
		 * @param error error code associated with that error
		 * @param extra error message associated with that error
		 */
		public void onMediaError(int playerId, int error, String extra);
	}
	
	/** variable to reference to class instance */
	private static SCMediaStreamHandler __instance = new SCMediaStreamHandler();
	
	/**
	 * Return the singleton instance of that class
	 * @return the singleton
	 */
	public static SCMediaStreamHandler getInstance() {
		// Created eagerly at class load, so the monitor thread starts on first use of the class.
		return __instance;
	}
	
	/**
	 * Class to bridge callbacks from a player to a user callback class
	 */
	protected class SCMediaStreamListenerWrapper 
		implements  Player.EventListener, Runnable {
	    
	    protected int 					playerId = -1;
	    /**
	     * Held weakly so the wrapper does not keep the caller alive. Callbacks stop once the
	     * listener is collected.
	     */
	    protected WeakReference<SCMediaStreamListener>  	listener;

	    protected boolean started = false;
	    protected volatile Thread progressThread = null;
	    /**
	     * Set only in handleMediaPrepared, so onMediaPrepared fires at most once per wrapper.
	     */
	    protected boolean prepared = false;
	    protected long bufferingPosition = 0l;
	    /**
	     * Set by buffering and cleared only by continue. It lets READY tell a resume after
	     * buffering apart from a first start.
	     */
	    protected boolean wasBuffering = false;

	    /**
	     * Constructor
	     * @param playerId Id of the related player
	     * @param listener event listener to handle callbacks
	     */
        protected SCMediaStreamListenerWrapper(int playerId, SCMediaStreamListener listener) {
		    this.playerId = playerId;
		    this.listener = new WeakReference<SCMediaStreamHandler.SCMediaStreamListener>(listener);
		    // Replays the player's current state to the new listener. A reused, already prepared
		    // player will not emit READY again until its state changes. This runs before the
		    // wrapper is added to the player, so these callbacks fire on the constructing thread.
		    ExoPlayer simpleExoPlayer = playerForId(playerId);
		    if(simpleExoPlayer != null && simpleExoPlayer.getPlaybackState() == Player.STATE_READY)
		    	handleMediaPrepared();
		    if(simpleExoPlayer != null && simpleExoPlayer.getPlaybackState() == Player.STATE_READY && simpleExoPlayer.getPlayWhenReady())
		    	handleMediaStart();
		    if(simpleExoPlayer != null && simpleExoPlayer.getPlaybackState() == Player.STATE_READY && !simpleExoPlayer.getPlayWhenReady())
		    	handleMediaPause();
		    if(simpleExoPlayer != null && simpleExoPlayer.getPlaybackState() == Player.STATE_BUFFERING)
		    	handleMediaBuffering();
		}
		
	    /**
	     * Destroy object and unregister listener to stop reporting progress to caller
	     */
	    public void dispose() {
	    	// Clearing listener ends the progress loop, which tests it, and makes getListener
	    	// return null so later player events are dropped.
	    	this.started = false;
    		this.listener = null;		    	
	    }
	    
	    /**
	     * Get the strictly typed listener reference
	     * @return the user callback instance for handling events
	     */
	    protected SCMediaStreamListener getListener() {
	    	return (listener != null) ? listener.get() : null;
	    }

	    /**
	     * Called when media item has started playback
	     */
	    protected void handleMediaStart() {
	    	// started must be set before the thread starts, because run() loops only while it is
	    	// true. The progress thread is spawned only when a listener exists. The READY path
	    	// guards this call with !started to avoid duplicate threads.
	    	this.started = true;
	 		final SCMediaStreamListener listener = getListener();
			if(listener != null) {
				listener.onMediaStart(this.playerId);
				progressThread = new Thread(this);
				progressThread.start();
			}
	 	}

	    /**
	     * Called when media item has completed playback
	     */
	 	protected void handleMediaCompleted() {
	 		// started is cleared first so the progress thread exits. It also means the READY that
	 		// follows the seek does not report a pause, because pause requires started.
	 		this.started = false;
	 		ExoPlayer simpleExoPlayer = 
	 				playerForId(playerId);
	 		if(simpleExoPlayer != null) {
	 			simpleExoPlayer.setPlayWhenReady(false);
		 		simpleExoPlayer.seekToDefaultPosition();
	 		}
			final SCMediaStreamListener listener = getListener();
			if(listener != null) {
				listener.onMediaCompleted(this.playerId);
			}
	 	}

	 	/**
	 	 * Called when media item has stopped playback 
	 	 */
	 	protected void handleMediaPause() {
	 		this.started = false;
	 		final SCMediaStreamListener listener = getListener();
			if(listener != null) {
				listener.onMediaPause(this.playerId);
			}
	 	}

	 	/**
	 	 * Called when media item is actively buffering new data
	 	 */
	 	protected void handleMediaBuffering() {
	 		ExoPlayer simpleExoPlayer = 
	 				playerForId(playerId);
	 		if(simpleExoPlayer != null)
	 			this.bufferingPosition = simpleExoPlayer.getCurrentPosition();
	 		this.wasBuffering = true;
	 		final SCMediaStreamListener listener = getListener();
			if(listener != null) {
				listener.onMediaBuffering(this.playerId);
			}
	 	}

	 	/**
	 	 * Called when media item buffering has completed and playback should continue
	 	 */
	 	protected void handleMediaContinue() {
	 		this.wasBuffering = false;
	 		ExoPlayer simpleExoPlayer = 
	 				playerForId(playerId);
	 		final SCMediaStreamListener listener = getListener();
			if(simpleExoPlayer != null && listener != null)
				listener.onMediaContinue(this.playerId);
	 	}

		/**
	 	 * Called when a new media item has been prepared and can be played-back
	 	 */
	 	protected void handleMediaPrepared() {
	 		this.prepared = true;
	 		final SCMediaStreamListener listener = getListener();
			if(listener != null) {
				listener.onMediaPrepared(this.playerId);
			}
		}
	 	
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            getListener();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            getListener();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Once the listener is gone, state changes are ignored entirely, including
            // keep-screen-on handling.
            SCMediaStreamListener listener = getListener();
            if (listener != null) {
                ExoPlayer player = playerForId(playerId);
                WeakReference<PlayerView> playerViewRef = playerViewMap.get(playerId);
                PlayerView playerView = playerViewRef != null ? playerViewRef.get() : null;
                if(playerView != null) {
                    // Keep-screen-on stays set only while play is requested and the player is
                    // buffering or ready. Idle, ended or paused clears it.
                    if(playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
                        playerView.setKeepScreenOn(false);
                    } else {
                        playerView.setKeepScreenOn(true);
                    }
                }
                switch(playbackState) {
                    case Player.STATE_BUFFERING:
                        handleMediaBuffering();
                        break;
                    case Player.STATE_ENDED:
                        handleMediaCompleted();
                        break;
                    case Player.STATE_READY:
                        // Order matters. Continue needs started and prepared from earlier events,
                        // so the first READY after preparing never reports continue. Mid-playback
                        // buffering (started and wasBuffering both true) reports continue and
                        // skips start.
                        if(player != null && player.getPlayWhenReady() && this.started && this.prepared && this.wasBuffering)
                            handleMediaContinue();
                        if(!this.prepared)
                            handleMediaPrepared();
                        if(player != null && player.getPlayWhenReady() && !this.started)
                            handleMediaStart();
                        if(player != null && !player.getPlayWhenReady() && this.started)
                            handleMediaPause();
                        break;
                    case Player.STATE_IDLE:
                        break;
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            SCMediaStreamListener listener = getListener();
            if (listener != null) {
                // error.type is the ExoPlaybackException type (source, renderer or unexpected),
                // passed through as the error code.
                listener.onMediaError(playerId, error.type, error.getMessage());
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            getListener();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            getListener();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            getListener();
        }

        /**
		 * Thread function to generate progress events until media playback will be paused or completed
		 */
        @Override
		public void run() {
        	final ExoPlayer simpleExoPlayer = 
        			playerForId(this.playerId);
        	final Thread progress = Thread.currentThread();
			// The loop ends once the wrapper is disposed, started is cleared, or a newer progress
			// thread replaces this one. The first report comes after one second, and
			// interruptions are ignored. The player may only be used on its application thread,
			// so each report is made there.
			while(simpleExoPlayer != null && this.listener != null && this.started && Thread.currentThread() == this.progressThread) {
				try {Thread.sleep(1000);}
				catch(InterruptedException ex) {}
				new Handler(simpleExoPlayer.getApplicationLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Rechecked there so that a pause or completion during the sleep yields no
						// stale progress report, nor does a player whose play is no longer
						// requested. getDuration may be C.TIME_UNSET while the duration is unknown.
						if(started && progress == progressThread && simpleExoPlayer.getPlayWhenReady()) {
							final SCMediaStreamListener listener = getListener();
							if(listener != null) {
								listener.onMediaProgress(playerId, simpleExoPlayer.getCurrentPosition(), simpleExoPlayer.getDuration());
							}
						}
					}
				});
			}
        }

		/**
		 * Hook called only when playMediaForId actually turns playback on.
		 */
		public void onPlayMedia() {
			
		}

		/**
		 * Hook called only when pauseMediaForId actually turns playback off.
		 */
		public void onPauseMedia() {
			
		}

	};
	
	/**
	 * Media player backend which provides different media player instances for concurrent access from different threads
	 * and views to download and play streams like mp4, m3u, etc.
	 */
	protected final String	playerMutex = "_PLAYERMUTEX_";
	/**
	 * Slot index is the player ID; null marks a free slot.
	 */
	protected ExoPlayer[] 	playerList = new ExoPlayer[MAX_PLAYER_INSTANCES];
	/**
	 * Written only at creation, so reuse through requestPlayerforUrl does not extend a player's
	 * idle timeout.
	 */
	protected long[]		playerCreateTime = new long[MAX_PLAYER_INSTANCES];
	protected boolean		active = true;

	/** Mapping of currently active players to url string for search operations */
	protected ConcurrentHashMap<String, Integer> 						playerMap = new ConcurrentHashMap<String, Integer>();
	/** Mapping of media sources to url strings to reuse once created */
	protected ConcurrentHashMap<String, MediaSource>					mediaSourceMap = new ConcurrentHashMap<String, MediaSource>();
	/** Mapping of active players to listener references used as caller callbacks */
	protected ConcurrentHashMap<Integer, SCMediaStreamListenerWrapper> 	listenerMap = new ConcurrentHashMap<Integer, SCMediaStreamListenerWrapper>();
	/** Mapping of active players to views attached to displays */
	protected ConcurrentHashMap<Integer, WeakReference<PlayerView>> playerViewMap = new ConcurrentHashMap<Integer, WeakReference<PlayerView>>();
	
	/**
	 * Protected constructor as this is a singleton
	 */
	protected SCMediaStreamHandler() {
		for(int i = 0; i < MAX_PLAYER_INSTANCES; i++)
			playerList[i] = null;
		
		// Starts the monitor thread that releases unattached players every 30 s. It loops while
		// active is true.
		new Thread(this).start();
	}

	/**
	 * Each URL gets its own bandwidth meter and data source factory. The user agent comes from
	 * Util.getUserAgent with this tag.
	 */
	protected MediaSource createMediaSourceForUrl(Context context, String mediaUrl) {
        Uri uri = Uri.parse(mediaUrl);

        // Produces DataSource instances through which media data is loaded.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "SCMediaStreamHandler"), bandwidthMeter);

        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
    }

	/**
	 * Protected method for creating a new media player instance
	 * @param context Context to use for accessing system resources
	 * @param mediaUrl Url of media stream to prepare for playback
	 * @return index of created player or -1 in case of no player could be created
	 */
	protected int createSimplePlayerForUrl(Context context, String mediaUrl) {
		// Takes the lowest free slot. When all slots are full, it evicts the highest-index player
		// that has no view. Example: slots 0..2 in use and only slot 2 attached means slot 1 is
		// evicted. Returns -1 if every player is attached.
		synchronized(playerMutex) {
			int newPlayerIdx = -1;
			for(int i = 0; i < MAX_PLAYER_INSTANCES;i++) {
				if(playerList[i] == null) {
					newPlayerIdx = i;
					break;
				}
			}
			if(newPlayerIdx == -1) {
				for(int i = MAX_PLAYER_INSTANCES - 1; i >= 0; i--) {
					if(playerList[i] != null) {
						if(null == playerViewMap.get(i)) {
							Ln.d("fc_media", "Releaseing un-attached player to create new one: " + i);
							ExoPlayer removePlayer = playerList[i];
							playerList[i] = null;
							newPlayerIdx = i;
							// releasePlayer also drops every URL mapped to this slot and its media
							// source, so a later request for an evicted URL builds a fresh player
							// and source.
							releasePlayer(removePlayer, newPlayerIdx);
							break;
						}
					}
				}
				if(newPlayerIdx == -1)
					return -1;
				
			}
			
			// 1. Create a default TrackSelector
			BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
			ExoTrackSelection.Factory videoTrackSelectionFactory =
			    new AdaptiveTrackSelection.Factory();
			TrackSelector trackSelector =
			    new DefaultTrackSelector(videoTrackSelectionFactory);
			// 2. Create a default LoadControl
			LoadControl loadControl = new DefaultLoadControl();

			// 3. Create the player
			SimpleExoPlayer player =
			    new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
				
			// The creation time feeds the idle release timeout. The player is not prepared here;
			// the caller does that.
			this.playerList[newPlayerIdx] = player;
			this.playerCreateTime[newPlayerIdx] = System.currentTimeMillis();
			return newPlayerIdx;
		}
	}

	/**
	 * Request to detach a player for a certain media-url from a view.
	 * @param view view to detach player from
	 * @param mediaUrl Url of media stream whose player shall be detached from view
	 */
	public synchronized void detachPlayerFromView(PlayerView view, String mediaUrl) {
        // A known URL detaches only when its player's view equals the given view. An unknown URL
        // scans all players for that view. The player stays in the pool, paused, and becomes
        // eligible for eviction and idle release.
        Ln.d("fc_media", "detachPlayerFromView: " + mediaUrl);

        int playerId = playerIdForUrl(mediaUrl);
		if(playerId != -1) {
            WeakReference<PlayerView> playerViewRef = playerViewMap.get(playerId);
            if(playerViewRef != null) {
                PlayerView playerView = playerViewRef.get();
                if(playerView != null && playerView.equals(view)) {
                    playerView.setPlayer(null);
                    playerView.setKeepScreenOn(false);
                    playerViewMap.remove(playerId);
                    ExoPlayer player =
                            playerForId(playerId);
                    SCMediaStreamListenerWrapper listenerWrapper = listenerMap.remove(playerId);
                    if(listenerWrapper != null) {
                        // Disposed before setPlayWhenReady(false), so the resulting state change
                        // is dropped by getListener instead of reported as a pause.
                        listenerWrapper.dispose();
                        if(player != null)
                            player.removeListener(listenerWrapper);
                    }
                    if(player != null)
                        player.setPlayWhenReady(false);
                }
            }
        } else {
            // Removing entries while iterating a ConcurrentHashMap key set is allowed and throws
            // no ConcurrentModificationException.
            for(int compPlayerId : playerViewMap.keySet()) {
                WeakReference<PlayerView> playerViewRef = playerViewMap.get(compPlayerId);
                if(playerViewRef != null) {
                    PlayerView playerView = playerViewRef.get();
                    if(playerView != null && playerView.equals(view)) {
                        playerView.setPlayer(null);
                        playerView.setKeepScreenOn(false);
                        playerViewMap.remove(compPlayerId);
                        ExoPlayer player =
                                playerForId(compPlayerId);
                        SCMediaStreamListenerWrapper listenerWrapper = listenerMap.remove(compPlayerId);
                        if(listenerWrapper != null) {
                            listenerWrapper.dispose();
                            if(player != null)
                                player.removeListener(listenerWrapper);
                        }
                        if(player != null)
                            player.setPlayWhenReady(false);
                    }
                }
            }
        }
	}

    /**
     * Check, if a player is currently playing (player is ready and play has been requested)
     * @param playerId ID of player to check
     * @return <b>true</b> in case player is ready and play has been requested, <b>false</b> in all other cases
     */
    public boolean isPlaying(int playerId) {
        ExoPlayer player =
                playerForId(playerId);
        if(player == null)
            return false;
        // A buffering player returns false even when play is requested.
        return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    /**
     * Check, if a player has been prepared and is ready for playback
     * @param playerId ID of player to check
     * @return <b>true</b> in case player is in ready state, <b>false</b> in all other cases
     */
    public boolean isPrepared(int playerId) {
        ExoPlayer player =
                playerForId(playerId);
        if(player == null)
            return false;
        return player.getPlaybackState() == Player.STATE_READY;
    }
    
    /**
     * Create player for given url and attach it to given view
     * @param context Context to use for accessing system resources
     * @param mediaUrl Url of media stream to prepare for playback
     * @param view surface to render playback buffers to
     * @param listener callback instance to be notified about playback progress and status and errors
     * @param playWhenReady boolean flag that is true in case the playback shall start immediately
     * @param resetPosition boolean flag that is true in case the playback shall start from zero
     * @param nativeMediaController boolean flag that is true in case the view shall show its playback controls
     * @return a valid player id or -1
     */
    public synchronized int mediaPlayerAttachToViewForUrl(Context context, String mediaUrl, PlayerView view, SCMediaStreamListener listener, boolean playWhenReady, boolean resetPosition, boolean nativeMediaController) {
        int playerId = requestPlayerforUrl(context, mediaUrl);
        Ln.d("fc_media", "mediaPlayerAttachToViewForUrl: " + playerId + " / " + mediaUrl + " / " + nativeMediaController);
        if(playerId == -1)
            return -1;
        ExoPlayer player =
                playerForId(playerId);
        if(player == null)
            return -1;
        MediaSource mediaSource = mediaSourceMap.get(mediaUrl);

        // A player without a source is released rather than left in the pool unplayable.
        if(mediaSource == null) {
            releasePlayerForId(playerId);
            return -1;
        }

        // detach all views using that player!
        WeakReference<PlayerView> playerViewRef = playerViewMap.remove(playerId);
        if(playerViewRef != null) {
            PlayerView playerView = playerViewRef.get();
            if(playerView != null) {
                playerView.setPlayer(null);
            }
        }

        // With a null listener, any existing wrapper stays registered and keeps reporting to the
        // previous caller. The old wrapper is detached from the player before dispose so it
        // receives no further events.
        if(listener != null) {
            SCMediaStreamListenerWrapper oldListenerWrapper = listenerMap.remove(playerId);
            if(oldListenerWrapper != null) {
                player.removeListener(oldListenerWrapper);
                oldListenerWrapper.dispose();
            }
            // The constructor replays state synchronously, so onMediaPrepared, onMediaStart or
            // others may fire on this thread before the method returns.
            SCMediaStreamListenerWrapper listenerWrapper = new SCMediaStreamListenerWrapper(playerId, listener);
            listenerMap.put(playerId, listenerWrapper);

            player.addListener(listenerWrapper);
        }

        view.setUseController(nativeMediaController);
        view.requestFocus();
        view.setPlayer((SimpleExoPlayer) player);
        playerViewMap.put(playerId, new WeakReference<PlayerView>(view));

        // Only an idle player is prepared here, with resetState true. resetPosition true starts
        // from the default position. Players that are not idle keep their current position.
        if(player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare(mediaSource, resetPosition, true);
            player.setPlayWhenReady(playWhenReady);
        }
        // This only switches playback on, never off. Passing false does not pause a reused player
        // that is already playing.
        if(!player.getPlayWhenReady() && playWhenReady)
            player.setPlayWhenReady(playWhenReady);

        return playerId;
    }
    
    /**
     * Request to pause playing of media from a given player and stop intermediate updates to callbacks
     * @param playerId ID of player to pause
     * @return <b>true</b> in case player exists, <b>false</b> in case player was not found
     * @see playMediaForId()
     */
    public boolean pauseMediaForId(int playerId) {
        Ln.d("fc_media", "pauseMediaForId: %d", playerId);
    	ExoPlayer simpleExoPlayer = 
    			playerForId(playerId);
    	if(simpleExoPlayer == null)
    		return false;
        // onPauseMedia runs only when play was actually requested. The listener's pause callback
        // comes later, from the READY state change.
        if(simpleExoPlayer.getPlayWhenReady()) {
		    simpleExoPlayer.setPlayWhenReady(false);
			SCMediaStreamListenerWrapper listenerWrapper = listenerMap.get(playerId);
			if(listenerWrapper != null) 
				listenerWrapper.onPauseMedia();
        }
        
    	return true;
    }
    
    /**
     * Pause any player currently attached to a given view. This method is defined to allow releasing any ongoing
     * playback processes before leaving the view's attaching activity (e.g. on activity pause event).
     * @param view a view with an attached Surface instance to bind player to
     * @param mediaUrl Url of media stream whose player shall be paused
     * @see releasePlayerForId()
     */
    public synchronized void pausePlayerForView(PlayerView view, String mediaUrl) {
    	// Pauses only when the given view is the one attached to the URL's player. An unknown URL
    	// does nothing, unlike detach and release.
    	int playerId = playerIdForUrl(mediaUrl);
    	if(playerId != -1) {
    		WeakReference<PlayerView> playerViewRef = this.playerViewMap.get(playerId);
    		if(playerViewRef != null) {
    			PlayerView playerView = playerViewRef.get();
    			if(playerView != null && playerView.equals(view)) {
    				SCMediaStreamHandler.getInstance().pauseMediaForId(playerId);
    			}
    		}
    	}
    }

    /**
     * Pause all current players. This method can be used for multi-player scenarios to suppress playback concurrency and save
     * bandwitdh
     */
    protected void pausePlayers() {
    	synchronized (this) {
    	synchronized (playerMutex) {
	    	for(int i = 0; i < MAX_PLAYER_INSTANCES;i++) {
	    		if(playerList[i] != null && playerList[i].getPlayWhenReady()) {
	    			pauseMediaForId(i);
	    		}
	    	}
		}
    	}
    }
    
    /**
     * Start playing media stream for a given player
     * @param playerId ID of player to start playing
     * @return <b>true</b> in case player has been found, <b>false</b> in case player Id was not valid
     * @see pauseMediaForId()
     */
    public boolean playMediaForId(int playerId) {
        ExoPlayer simpleExoPlayer = playerForId(playerId);
    	if(simpleExoPlayer == null)
    		return false;
    	// This pauses every player, including this one if it was playing. The branch below then
    	// restarts it, so an already playing player gets onPauseMedia and then onPlayMedia. As a
    	// result, only one player plays at a time through this method.
    	pausePlayers();
        if(!simpleExoPlayer.getPlayWhenReady()) {
        	simpleExoPlayer.setPlayWhenReady(true);
			SCMediaStreamListenerWrapper listenerWrapper = listenerMap.get(Integer.valueOf(playerId));
			if(listenerWrapper != null) 
				listenerWrapper.onPlayMedia();
        }

    	return true;
    }
    
    /**
     * Get the player instance for a given player ID.
     * @param playerId ID of related player instance used internally to assign player.
     * @return a player instance related to provided ID or 'null' in case ID was not
     * valid.
     * @see playerIdForUrl()
     */
    public synchronized ExoPlayer playerForId(int playerId) {
    	// Out-of-range IDs, including -1, yield null, so playerIdForUrl results can be passed
    	// straight in.
    	if(playerId >= 0 && playerId < MAX_PLAYER_INSTANCES)
    		return playerList[playerId];
    	else
    		return null;
    }

    /**
     * Request player ID for a given media stream URL. That will only work in case a player for that url
     * has been created before, otherwise -1 will be returned.
     * @param mediaUrl URL of media stream to find player for
     * @return a valid player ID in case, a player for 'mediaUrl' can be found or -1.
     * @see playerForId()
     */
    public int playerIdForUrl(String mediaUrl) {
    	// Needed because ConcurrentHashMap.get throws NullPointerException for a null key.
    	if(mediaUrl == null)
    		return -1;
    	Integer idval = playerMap.get(mediaUrl);
    	if(idval == null)
    		return -1;
    	
    	return idval.intValue();
    }

    /**
     * Internal helper method for releasing player instances
     * @param theplayer player instance to release
     * @param playerIdx index of the player instance
     */
    protected void releasePlayer(ExoPlayer theplayer, int playerIdx) {
    	{
	    	// The caller must already have cleared the slot in playerList. stop() still reaches
	    	// the attached listener, whose IDLE handling turns keep-screen-on off before the view
	    	// is detached below.
	    	if(theplayer != null) {
		    	theplayer.setPlayWhenReady(false);
		    	theplayer.stop();
	    	}
	    	Set<String> mediaUrls = null;
	    	mediaUrls = playerMap.keySet();
	    	for(String mediaUrl : mediaUrls) {
	    		Integer idval = playerMap.get(mediaUrl);
	    		if(idval != null && idval.intValue() == playerIdx) {
	    			playerMap.remove(mediaUrl);
	    			mediaSourceMap.remove(mediaUrl); // the player that prepared the source releases it
	    		}
	    		
	    		
	    	}

            WeakReference<PlayerView> playerViewRef = playerViewMap.remove(playerIdx);
            if(playerViewRef != null) {
            	PlayerView playerView = playerViewRef.get();
            	if(playerView != null) 
            		playerView.setPlayer(null);
            }
            SCMediaStreamListenerWrapper listenerWrapper = listenerMap.remove(playerIdx);
            if(listenerWrapper != null) {
            	if(theplayer != null)
            		theplayer.removeListener(listenerWrapper);
            	listenerWrapper.dispose();
            }
	    	if(theplayer != null)
	    		theplayer.release();
    	}
    }
    
    /**
     * Release a media player instance with a given ID
     * @param playerId ID of player instance to release.
     * @see pauseMediaForId()
     */
    public synchronized void releasePlayerForId(int playerId) {
    	// Invalid or free IDs are ignored. The slot is cleared under playerMutex before release so
    	// createSimplePlayerForUrl can reuse it.
    	ExoPlayer theplayer = playerForId(playerId);
    	if(theplayer == null)
    		return;

    	synchronized (this.playerMutex) {
    		this.playerList[playerId] = null;
		}    	
    	releasePlayer(theplayer, playerId);
    }
    
    
    /**
     * Release a media player instance attached to a given media stream URL 
     * @param mediaUrl URL of media stream to find player for.
     * @see pauseMediaForId()
     */
    public synchronized void releasePlayerForUrl(String mediaUrl, boolean removeSource) {
        // Refuses while a view is attached, so callers must detach first. The URL entry is removed
        // before releasing, so releasePlayer no longer finds it and keeps its media source. The
        // source is freed only when removeSource is true; otherwise the next request for this URL
        // reuses it.
        Ln.d("fc_media", "releasePlayerForUrl: %s", mediaUrl);
    	int playerId = playerIdForUrl(mediaUrl);
    	if(playerId == -1) {
    		Ln.d("fc_media", "releasePlayerForUrl - No player found for Url: %s", mediaUrl);
    		return;
    	}
    	if(null != playerViewMap.get(playerId)) {
            Ln.w("fc_media", "releasePlayerForUrl - player is attached to view!");
            return;
        }
    	playerMap.remove(mediaUrl);
    	releasePlayerForId(playerId);
    	if(removeSource) {
    		mediaSourceMap.remove(mediaUrl); // the player that prepared the source releases it
    	}

    }
    
    /**
     * Release any player currently attached to a given view. This method is defined to allow releasing any ongoing
     * playback processes before leaving the view's attaching activity.
     * @param view a view with an attached Surface instance to bind player to
     * @see releasePlayerForId()
     */
    public synchronized void releasePlayerForView(PlayerView view, String mediaUrl) {
        Ln.d("fc_media", "releasePlayerForView: " + mediaUrl);
        
    	int playerId = playerIdForUrl(mediaUrl);
    	if(playerId != -1) {
    		WeakReference<PlayerView> playerViewRef = playerViewMap.get(playerId);
    		if(playerViewRef != null) {
    			PlayerView playerView = playerViewRef.get();
    			if(playerView != null && playerView.equals(view)) {
    				playerView.setPlayer(null);
    				playerViewMap.remove(playerId);
    				// The URL entry is still in playerMap here, so releasePlayer also releases
    				// this URL's media source, unlike releasePlayerForUrl with removeSource false.
    				releasePlayerForId(playerIdForUrl(mediaUrl));
    			}
    		}
    	} else {
            for(int compPlayerId : playerViewMap.keySet()) {
                WeakReference<PlayerView> playerViewRef = playerViewMap.get(compPlayerId);
                if(playerViewRef != null) {
                    PlayerView playerView = playerViewRef.get();
                    if(playerView != null && playerView.equals(view)) {
                        playerView.setPlayer(null);
                        releasePlayerForId(compPlayerId);

                    }
                }
            }
        }
    }
    
    /**
     * Release orphan player instances in case they were not released from view activities and
     * limit larger resource allocations at that point. 
     */
    protected void releasePlayers() {
    	// Unattached players are released once more than 60000 ms have passed since creation, not
    	// since detach. With the 30 s monitor period, an idle new player goes between 60 and 90 s
    	// after creation. A player attached for five minutes and then detached goes on the next
    	// pass.
    	long curTime = System.currentTimeMillis();
    	long diffTime = 0;
    	synchronized (playerMutex) {
	    	for(int i = 0; i < MAX_PLAYER_INSTANCES;i++) {
	    		if(this.playerList[i] != null && null == playerViewMap.get(i)) {
	    			diffTime = curTime - this.playerCreateTime[i];

	    			// Check for one minute time-out
	    			if(diffTime > 60000) {
	    				Ln.i("fc_media", "Releaseing un-attached player from timeout: " + diffTime);
						ExoPlayer removePlayer = playerList[i];
						playerList[i] = null;
						releasePlayer(removePlayer, i);
	    			}
	    		}
	    	}
		}

    }
    
    /**
     * Request a media player from internal pool. The player may be a reused instance to perform a fast
     * playback or a newly created instance for the first playback attempt.
     * @param mediaUrl URL of media stream to request player for playback.
     * @return a valid player id or -1 on failure.
     * @see createSimplePlayerForUrl()
     */
   
	public int requestPlayerforUrl(Context context, String mediaUrl) {
        // An existing player for the URL is returned as is, without being prepared again. A new
        // player reuses a kept source from mediaSourceMap or creates one, and is prepared with
        // default position and state reset.
        Ln.d("fc_media", "requestPlayerforUrl: " + mediaUrl);
        
    	int playerId = playerIdForUrl(mediaUrl);
    	
    	ExoPlayer simpleExoPlayer = playerForId(playerId);
    	
    	// No player found, this is the initial attempt
    	// to create a new one for that url
    	if(simpleExoPlayer == null) {
    		playerId = createSimplePlayerForUrl(context, mediaUrl);
            if(playerId == -1)
                return -1;
    		simpleExoPlayer =
                    playerForId(playerId);
    		MediaSource    mediaSource = mediaSourceMap.get(mediaUrl);
    		if(mediaSource == null) {
                mediaSource = createMediaSourceForUrl(context, mediaUrl);
                mediaSourceMap.put(mediaUrl, mediaSource);
            }
    		if(simpleExoPlayer != null)
    			simpleExoPlayer.prepare(mediaSource);
    		playerMap.put(mediaUrl, playerId);
    	}
    	
    	return playerId;
    }
	
    /**
     * Class implementation of Runnable.
     * <p> Used for player release operations  
     */
	public void run() {
		Ln.d("fc_media", "Starting ExoPlayer Monitor!");
		while(active) {
			try {
				// Every exception, including interruption, is logged and the loop continues, so
				// one failure does not stop the monitor.
				Thread.sleep(30000);
				// Release runs on the main thread, holding the instance lock like the attach calls.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							synchronized (SCMediaStreamHandler.this) {
								releasePlayers();
							}
						}
						catch(Exception ex) {
							Ln.e("fc_media", "Error - releasePlayers", ex);
						}
					}
				});
			}
			catch(Exception ex) {
				Ln.e("fc_media", "Error - releasePlayers", ex);
			}
		}
		
	}

}
