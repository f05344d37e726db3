/*
 * Plays a broadcast's recorded media and reports viewing progress. onCreate reads the broadcast
 * and an optional URL from the arguments. onCreateView inflates the layout, binds the annotated
 * views, builds the media listener, and starts the player. When no URL was given, an async task
 * turns the broadcast's media URL into a link through SCRichMessagingManager before attaching.
 * Player callbacks are posted to the UI thread and passed to the onMedia* methods. Start, progress
 * and end reports run in order on a single worker thread. onDestroy sends an end report if
 * playback is still marked started, and onDetach detaches the player and shuts the worker down.
 */
package com.belmevia.sdk.pub.gui.broadcasting.play;

import android.app.Activity;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.core.SCActivity;
import com.belmevia.sdk.pub.core.SCMediaStreamHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.viewbinder.SCViewBinder;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindViewDynamic;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SCBroadcastPlayFragment extends Fragment {
    /*************************************************************************************************************
     * Attributes
     *************************************************************************************************************/
    protected int playerId = -1;
    protected SCBroadcast _bcast;
    /**
     * Set only when the "broadcasturl" argument is present. When null, startPlayer resolves a link
     * from the broadcast instead.
     */
    protected Uri _mediaUri;
    /**
     * SCViewBinder fills these by the view names in the annotations; a field stays null if the
     * layout lacks that view.
     */
    @SCBindViewDynamic("sc_broadcast_play_progress_idle")
    protected ProgressBar _progressIdle;
    @SCBindViewDynamic("sc_broadcast_play_player")
    protected PlayerView _videoView;
    @SCBindViewDynamic("sc_broadcast_play_controller_anchor")
    protected FrameLayout _controllerAnchor;
    /**
     * Built in initVideoView, which must run before startPlayer(Uri) passes it to the stream
     * handler.
     */
    protected SCMediaStreamHandler.SCMediaStreamListener mediaListener;
    /**
     * With one thread, reports run in the order they were submitted, and never on the UI thread.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(1);
    protected AsyncTaskHandler _taskHandler = new AsyncTaskHandler();
    /**
     * Set only after a successful attach and cleared on completion. It keeps onDestroy from
     * sending a second end report after onMediaCompleted already sent one.
     */
    protected boolean videoStarted = false;

    public static SCBroadcastPlayFragment create(Bundle args) {
        SCBroadcastPlayFragment f = new SCBroadcastPlayFragment();
        f.setArguments(args);
        return f;
    }

    /*************************************************************************************************************
     * Constructor
     *************************************************************************************************************/
    public SCBroadcastPlayFragment() {
        super();
    }


    /*************************************************************************************************************
     * Callbacks
     *************************************************************************************************************/
    public void onMediaCompleted(int playerId) {
        Ln.d("fc_media", "onMediaCompleted: " + playerId);
        // Cleared first so a later onDestroy does not report the end again.
        videoStarted = false;
        final String reference = _bcast.getId();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The 100 percent report goes first, then the end report, in that order on the
                // single worker.
                SCActivity.reportBroadcastVideo(reference, 100);
                SCActivity.reportBroadcastVideoEnd(reference);
            }
        });
    }

    public void onMediaStart(int playerId) {
        Ln.d("fc_media", "onMediaStart: " + playerId);

    }

    public void onMediaProgress(int playerId, final long progress, final long duration) {
        Ln.d("fc_media", "onMediaProgress: " + playerId + " / " + progress + " / " + duration);
        final String reference = _bcast.getId();
        // Whole percent in long arithmetic: progress 30000 of duration 120000 gives 3000000 /
        // 120000 = 25. A zero duration throws ArithmeticException here, on the UI thread.
        final long progressUpdate = (progress * 100) / duration;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SCActivity.reportBroadcastVideo(reference, (int) progressUpdate);
            }
        });

    }

    public void onMediaPrepared(int playerId) {
        Ln.d("fc_media", "onMediaPrepared: " + playerId);
        // The idle spinner is shown by startPlayer and by buffering. It is hidden once the media
        // is prepared or resumes.
        SCBaseController.setVisibility(_progressIdle, false);
    }

    public void onMediaPause(int playerId) {
        Ln.d("fc_media", "onMediaPause: " + playerId);
    }

    public void onMediaContinue(int playerId) {
        Ln.d("fc_media", "onMediaContinue: " + playerId);
        SCBaseController.setVisibility(_progressIdle, false);
    }

    public void onMediaBuffering(int playerId) {
        Ln.d("fc_media", "onMediaBuffering: " + playerId);
        SCBaseController.setVisibility(_progressIdle, true);
    }

    public void onMediaError(int playerId, int type, String message) {
        Ln.d("fc_media", "onMediaError: " + playerId + " / " + type + " / " + message);
    }


    public void onMediaResize(int playerId) {
        Ln.d("fc_media", "onMediaResize: " + playerId);
    }

    /**
     * Polls a VideoView until stop() is called, reporting its progress percentage about every 1.1
     * seconds while it is playing.
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);
        private VideoView player = null;
        private String reference = null;
        /**
         * The monitor for wait and notify, so stop() can wake the loop before its one-second wait
         * ends.
         */
        private final String mutex = "_MUTEX_";

        public MediaObserver(VideoView player, String reference) {
            this.player = player;
            this.reference = reference;
        }

        protected int progress() {
            // Multiplies before dividing so int math keeps the percentage: 45000 * 100 / 90000 =
            // 50. A zero duration throws, and run's catch logs it.
            return player.getCurrentPosition() * 100 / player.getDuration();
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    // A failing report or query is logged and the loop goes on; only the stop flag
                    // ends it.
                    if (player.isPlaying()) {
                        SCActivity.reportBroadcastVideo(reference, progress());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    synchronized (mutex) {
                        // Waits up to one second, or less if stop() notifies, then sleeps 100 ms.
                        // An interrupt is logged and does not end the loop.
                        mutex.wait(1000);
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        public void stop() {
            // The flag is set before notify, so the woken loop sees it on its next check.
            stop.set(true);
            synchronized (mutex) {
                mutex.notify();
            }
        }
    }


    /*************************************************************************************************************
     * Helpers
     *************************************************************************************************************/

    protected void initVideoView(final View v) {
        Ln.d("fc_tmp", "SCBroadcastPlayFragment.initVideoView()");
        // Hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final SCBroadcastPlayFragment fragment = this;
        // Each callback is posted to the UI thread through runOnUI before it is passed on, so the
        // onMedia* methods can touch views. If the view's context is not an Activity, the callback
        // is dropped.
        this.mediaListener = new SCMediaStreamHandler.SCMediaStreamListener() {

            @Override
            public void onMediaStart(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaStart(playerId);
                    }
                });
            }

            @Override
            public void onMediaProgress(final int playerId, final long progress, final long duration) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaProgress(playerId, progress, duration);
                    }
                });
            }

            @Override
            public void onMediaError(final int playerId, final int errorCode, final String error) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaError(playerId, errorCode, error);
                    }
                });
            }

            @Override
            public void onMediaCompleted(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaCompleted(playerId);
                    }
                });
            }

            @Override
            public void onMediaBuffering(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaBuffering(playerId);
                    }
                });
            }

            @Override
            public void onMediaPrepared(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaPrepared(playerId);
                    }
                });
            }

            @Override
            public void onMediaResize(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaResize(playerId);
                    }
                });
            }

            @Override
            public void onMediaPause(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaPause(playerId);
                    }
                });
            }

            @Override
            public void onMediaContinue(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMediaContinue(playerId);
                    }
                });
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SCBroadcast bcast = (SCBroadcast) getArguments().getParcelable("com.belmevia.sdk.BroadcastPlay.broadcast");
        // Optional direct URL. SCBroadcastPlayActivity supplies only the broadcast, so from there
        // it is absent and startPlayer resolves the link itself.
        String url = getArguments().getString("com.belmevia.sdk.BroadcastPlay.broadcasturl");
        if(url != null){
            _mediaUri = Uri.parse(url);
        }
        // Checked after the URL parse; a missing broadcast fails here, before any view is built.
        Validate.notNull(bcast, "Argument SCExtraData.BroadcastPlay.EXTRA_DATA_BROADCAST must not be null!");
        _bcast = bcast;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout parameters from XML are not applied.
        View v = inflater.inflate(R.layout.sc_broadcast_play, null);
        // The order is required. Binding sets _videoView and _progressIdle, and initVideoView
        // builds mediaListener. startPlayer needs both.
        new SCViewBinder().bind(v, this);
        initVideoView(v);
        startPlayer();
        return v;
    }

    public void startPlayer() {

        Ln.d("fc_tmp", "SCBroadcastPlayFragment.startPlayer() - mediaUri: %s", _mediaUri);

        // If the binder found no player view, nothing starts and no media link is resolved.
        if (_videoView == null) {
            Ln.w("fc_tmp", "* * * Warning: SCBroadcastPlayFragment.startPlayer() - VideoView is null!");
            return;
        }
        SCBaseController.setVisibility(_progressIdle, true);

        if (_mediaUri != null) {
            Ln.d("fc_tmp", "SCVideoPlayFragment - Use media URI: %s", _mediaUri);
            startPlayer(_mediaUri);
        } else {
            // Registered under "mediaUrl" so onDestroy's cancelAll can stop it before it attaches
            // a player to a destroyed fragment.
            _taskHandler.add("mediaUrl", new SimpleAsyncTask<Uri>(getActivity(), 0L, null) {

                @Override
                protected void onFailure() {
                    Toast.makeText(SCBroadcastPlayFragment.this.getActivity(), "Unable to get recorded media link for this broadcast", Toast.LENGTH_SHORT).show();
                    SCBroadcastPlayFragment.this.getActivity().finish();
                }

                protected Uri doInBackground(Void... params) {
                    // With no media URL the task yields null. If that null reaches onSuccess,
                    // startPlayer(Uri) throws on mediaUri.toString() inside its try, which shows
                    // the toast and finishes the activity.
                    if (StringUtil2.isEmpty(_bcast.getMediaUrl())) {
                        return null;
                    }

                    // Link generation runs on the background thread. An empty link also yields
                    // null.
                    String link = SCRichMessagingManager.generateMediaLink(_bcast.getMediaUrl());
                    Ln.d("fc_tmp", "SCBroadcastPlayFragment.doInBackground() - link: %s", link);
                    Uri r = null;
                    if (!StringUtil2.isEmpty(link)) {
                        r = Uri.parse(link);
                    }
                    return r;
                }

                protected void onSuccess(Uri result) {
                    Ln.d("fc_tmp", "SCVideoPlayFragment.onSuccess() - media URI: %s", result);
                    SCBroadcastPlayFragment.this.startPlayer(result);
                }
            }).execute();
        }

    }

    public void startPlayer(Uri mediaUri) {
        try {
            // The last argument is true for broadcasts that are not featured. Any exception shows
            // a toast and closes the activity, which leaves videoStarted false and sends no start report.
            this.playerId = SCMediaStreamHandler.getInstance().mediaPlayerAttachToViewForUrl(getActivity(), mediaUri.toString(), _videoView, mediaListener, true, true, !_bcast.isFeatured());
            // Set only after the attach call returns without throwing, so a failed attach never
            // leads to an end report.
            videoStarted = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Queued behind any earlier reports on the single worker thread.
                    SCActivity.reportBroadcastVideoStart(_bcast.getId());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unable to get recorded media link for this broadcast", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels a pending link lookup so its success callback does not start playback after
        // destroy.
        _taskHandler.cancelAll();
        if(videoStarted) {
            // Sent through the executor, after any reports still queued.
            final String reference = _bcast.getId();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    SCActivity.reportBroadcastVideoEnd(reference);
                }
            });
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        String sMedia = _mediaUri != null ? _mediaUri.toString() : null;
        // Passes the argument URL string, or null when none was given, with the same view the
        // player was attached to.
        SCMediaStreamHandler.getInstance().detachPlayerFromView(_videoView, sMedia);
        // Queued reports still run; the worker thread ends after them.
        executor.shutdown();
        super.onDetach();
    }

    protected void runOnUI(View view, Runnable r) {
        // The runnable is dropped silently when the view is null or its context is not an
        // Activity.
        if (view != null && view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).runOnUiThread(r);
        }
    }

}
