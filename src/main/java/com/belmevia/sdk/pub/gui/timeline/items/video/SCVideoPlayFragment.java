/*
 * Plays one video full screen and reports how far it was watched. onCreate picks the source, a
 * timeline event or else a loyalty campaign, and derives the report id from it. onCreateView binds
 * the views, builds a listener and starts a background lookup of the media link; on success a
 * player from the shared media handler is attached to the view. Player callbacks are moved to the
 * UI thread, where they toggle the loading spinner and queue start, progress and end reports on a
 * single-thread executor. onDetach releases the player and stops the executor, and onDestroy sends
 * an end report if playback never completed.
 */
package com.belmevia.sdk.pub.gui.timeline.items.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.SCActivity;
import com.belmevia.sdk.pub.core.SCMediaStreamHandler;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.scloyalty.SCLoyaltyCampaign;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.SCFileProviderExtra;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.viewbinder.SCViewBinder;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindViewDynamic;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SCVideoPlayFragment extends Fragment {

    /**
     * Filled by the SCViewBinder.bind call in onCreateView from the layout view with this name,
     * and null until then, which startPlayer checks.
     */
    @SCBindViewDynamic("sc_video_play_player")
    protected PlayerView _videoView;

    @SCBindViewDynamic("sc_video_play_progress_idle")
    protected ProgressBar _progressIdle;

    @SCBindViewDynamic("sc_video_play_controller_anchor")
    protected FrameLayout _controllerAnchor;

    protected Uri _mediaUri;
    protected SCTimelineEventData timelineEvent = null;
    protected SCLoyaltyCampaign campaign = null;
    /**
     * Id sent with every report. If neither a timeline event nor a campaign was found, it stays
     * null and no start, progress or end report is sent.
     */
    protected String reportId = null;
    protected SCMediaStreamHandler.SCMediaStreamListener mediaListener;
    protected int playPos = 0;
    protected int playerId = -1;
    protected AsyncTaskHandler _taskHandler = new AsyncTaskHandler();
    /**
     * One worker thread keeps report calls off the UI thread and runs them one at a time in queue
     * order, so a start report runs before progress and end reports queued after it.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Set when the player is attached and cleared on completion, so the end report comes from
     * onMediaCompleted or, if playback did not finish, from onDestroy, but not from both.
     */
    protected boolean videoStarted = false;




    /**
     * onCreate reads the arguments without a null check, so args must be non-null and must use the
     * keys read there.
     */
    public static SCVideoPlayFragment create(Bundle args){
        SCVideoPlayFragment fragment = new SCVideoPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A timeline event takes precedence over a campaign. The result is null when onCreate resolved
     * neither.
     */
    public String getMediaKey(){
        if( timelineEvent != null ) {
            return timelineEvent.getMedia();
        } else if( campaign != null ){
            return campaign.getCampaignVideoKey();
        } else {
            return null;
        }
    }

    /**
     * Builds mediaListener around the inflated view v. Each callback captures its arguments and
     * posts a call to the fragment method of the same name onto the UI thread through runOnUI, so
     * the view updates happen there whatever thread the handler calls from.
     */
    protected void initVideoView(final View v ){
        Ln.d("fc_tmp", "SCVideoPlayFragment.initVideoView()");
        final SCVideoPlayFragment item = this;
        mediaListener = new SCMediaStreamHandler.SCMediaStreamListener() {

            @Override
            public void onMediaStart(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaStart(playerId);
                    }
                });
            }

            @Override
            public void onMediaResize(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaResize(playerId);
                    }
                });
            }

            @Override
            public void onMediaProgress(final int playerId, final long current, final long total) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaProgress(playerId, current, total);
                    }
                });
            }

            @Override
            public void onMediaPrepared(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaPrepared(playerId);
                    }
                });
            }

            @Override
            public void onMediaPause(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaPause(playerId);
                    }
                });
            }

            @Override
            public void onMediaError(final int playerId, final int what, final String error) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaError(playerId, what, error);
                    }
                });
            }

            @Override
            public void onMediaContinue(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaContinue(playerId);
                    }
                });
            }

            @Override
            public void onMediaCompleted(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaCompleted(playerId);
                    }
                });
            }

            @Override
            public void onMediaBuffering(final int playerId) {
                runOnUI(v, new Runnable() {
                    @Override
                    public void run() {
                        item.onMediaBuffering(playerId);
                    }
                });
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timelineEvent = (SCTimelineEventData) getArguments().getParcelable("com.belmevia.sdk.VideoPlay.timelineEvent");
        String campaignId = getArguments().getString("com.belmevia.sdk.VideoPlay.campaignId");
        if( campaignId != null ){
            // A campaign is looked up even when a timeline event is present, but getMediaKey and
            // the report id below both prefer the event.
            campaign = SCLoyaltyCampaign.Companion.campaignWithCampaignId(campaignId, false);
        }

        if( timelineEvent != null ){
            reportId = timelineEvent.getId();
        } else if( campaign != null ){
            // String concatenation turns the timeline id into text, so an id of 42 becomes "42".
            reportId = "" + campaign.getTimelineId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final int LAYOUT = R.layout.sc_video_play;
        View v = inflater.inflate(LAYOUT, null);
        // Binding must happen before startPlayer, which returns early while _videoView is null.
        // initVideoView must also run first, so mediaListener is set when the player is attached.
        new SCViewBinder().bind(v, this);

        initVideoView(v);
        startPlayer();

        return v;
    }

    @Override
    public void onDestroy() {
        // Cancels the tasks held by the handler, including a media link lookup that is still
        // pending.
        _taskHandler.cancelAll();
        if( videoStarted ){
            if( reportId != null ) {
                // Reached only when playback started and onMediaCompleted has not cleared the
                // flag, so a video that finished is not reported as ended twice.
                SCActivity.reportTimelineVideoEnd(reportId);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        String uri = _mediaUri != null ? _mediaUri.toString() : null;
        SCMediaStreamHandler.getInstance().detachPlayerFromView(_videoView, uri);
        // Reports already queued still run; the single thread then ends. Media callbacks that
        // arrive later skip their report instead of being refused by the executor.
        executor.shutdown();
        super.onDetach();
    }

    public void onMediaBuffering(int playerId) {
        Ln.d("fc_media", "onMediaBuffering: " + playerId);
        SCBaseController.setVisibility(_progressIdle, true);
    }

    public void onMediaCompleted(final int playerId) {
        Ln.d("fc_media", "onMediaCompleted: " + playerId);
        // Cleared first so that onDestroy will not send a second end report.
        videoStarted = false;
        if( reportId != null && !executor.isShutdown() ){
            final String reference = reportId;
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // Reported as 100 whatever the last progress callback sent, followed by the
                    // end report in the same task, in that order.
                    SCActivity.reportTimelineVideo(reference, 100);
                    SCActivity.reportTimelineVideoEnd(reference);
                }
            });
        }
    }

    public void onMediaContinue(int playerId) {
        Ln.d("fc_media", "onMediaContinue: " + playerId);
        SCBaseController.setVisibility(_progressIdle, false);
    }

    public void onMediaError(int playerId, int what, String error) {
        Ln.d("fc_media", "onMediaError: " + playerId + " / " + what + " / " + error);
    }

    public void onMediaPause(int playerId) {
        Ln.d("fc_media", "onMediaPause: " + playerId);
    }

    public void onMediaPrepared(int playerId) {
        Ln.d("fc_media", "onMediaPrepared: " + playerId);
        SCBaseController.setVisibility(_progressIdle, false);
    }

    public void onMediaProgress(int playerId, long current, long total) {
        Ln.d("fc_media", "onMediaProgress: " + playerId + " / " + current + " / " + total);
        // This is an integer percentage, truncated. For example, current 30000 of total 120000
        // gives 3000000 / 120000 = 25. Multiplying before dividing keeps the value that current /
        // total would lose to 0.
        final long progress = ((current * 100) / total);
        if( reportId != null && !executor.isShutdown() ) {
            final String reference = reportId;
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    SCActivity.reportTimelineVideo(reference, (int)progress);
                }
            });
        }
    }

    public void onMediaResize(int playerId) {
        Ln.d("fc_media", "onMediaResize: " + playerId);
    }

    public void onMediaStart(int playerId) {
        Ln.d("fc_media", "onMediaStart: " + playerId);
    }

    /**
     * When the view is null or its context is not an Activity, the runnable is dropped and the
     * callback has no effect.
     */
    protected void runOnUI(View v, Runnable r){
        if( v != null && v.getContext() instanceof  Activity ) {
            ((Activity)v.getContext()).runOnUiThread(r);
        }
    }


    /**
     * Shows the spinner, then turns the media key into a link in the background under the handler
     * key mediaUrl, which lets onDestroy's cancelAll stop it. onSuccess passes the Uri to
     * startPlayer(Uri); onFailure shows a toast and closes the host activity.
     */
    public void startPlayer(){
        Ln.d("fc_tmp", "SCVideoPlayFragment.startPlayer() - mediaUri: %s", _mediaUri);
        if( _videoView == null ){
            Ln.w("fc_tmp", "* * * Warning: SCVideoPlayFragment.startPlayer() - VideoView is null!");
            return;
        }
        SCBaseController.setVisibility(_progressIdle, true);

        _taskHandler.add("mediaUrl", new SimpleAsyncTask<Uri>(getActivity(), 0L, null){
            @Override
            protected Uri doInBackground(Void... params) {
                final String link = SCRichMessagingManager.generateMediaLink(getMediaKey());
                Ln.d("fc_tmp", "SCVideoPlayFragment.doInBackground() - link: %s", link);
                if( StringUtil2.isEmpty(link) ){
                    return null;
                }
                Uri mediaUri = Uri.parse(link);
                // Only file links are rewritten; links with any other scheme are returned as
                // parsed.
                if( mediaUri.getScheme().equalsIgnoreCase("file") ){
                    // Convert the file URI into a content URI
                    File file = new File(mediaUri.getPath());
                    mediaUri = SCFileProviderExtra.getProviderFileUri(getActivity(), file);
                }
                return mediaUri;
            }

            @Override
            protected void onSuccess(Uri uri) {
                Ln.d("fc_tmp", "SCVideoPlayFragment.onSuccess() - media URI: %s", uri);
                startPlayer(uri);
            }

            @Override
            protected void onFailure() {
                Toast.makeText(getActivity(), "Unable to get recorded media link for this video", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

        }).execute();
    }

    /**
     * Attaches the shared player for this URI to _videoView with mediaListener, then queues the
     * start report. Any exception from attaching or queuing is logged and not rethrown.
     */
    public void startPlayer(Uri uri){
        try {
            Ln.e("fc_tmp", "SCVideoPlayFragment.startPlayer() - media URI: %s", uri);
            // This is true while playPos is still at its initial 0.
            boolean resumePlayback = playPos == 0;
            // Without a report id, the handler is asked to attach without metadata.
            boolean withoutMetaData = reportId == null;
            playerId = SCMediaStreamHandler.getInstance().mediaPlayerAttachToViewForUrl(getActivity(),
                    uri.toString(), _videoView, mediaListener, true, resumePlayback, withoutMetaData);
            // Set before the report is queued, so onDestroy sends an end report even if the start
            // report has not run yet.
            videoStarted = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    if( reportId != null ) {
                        SCActivity.reportTimelineVideoStart(reportId);
                    }
                }
            });
        } catch (Exception e) {
            Ln.e("fc_tmp", "SCVideoPlayFragment.startPlayer()", e);
        }
    }
}
