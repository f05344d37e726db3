/*
 * Records camera video to a file named by the caller, running every frame through a selectable
 * GPUImage filter on an OpenGL surface, and returns that file's URI as the result. onCreate checks
 * for OpenGL ES 3.0, reads the intent extras and merges them into the recording prefs, then builds
 * the quality map. init() then creates the layout, the SCGPUImage renderer and the inner
 * CameraLoader, which opens the camera in onResume and releases it in onPause. The State value
 * (Idle, Recording, Confirm) decides which buttons are shown, and the record toggle moves between
 * these states through the renderer. A settings grid opens dialogs for preview size, which
 * rebuilds the whole recorder, for quality, which sets the bitrate factor, and for the filter,
 * which can have a seek-bar tuner.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.internal.encoder.BitrateCalculator;
import com.belmevia.sdk.lib.util.camera.CameraHelper;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.gui.videorecord.SCButtonVideoSetting;
import com.belmevia.sdk.pub.gui.videorecord.SCGPUImageFilterAdapter;
import com.belmevia.sdk.pub.gui.videorecord.SCGPUImage;
import com.belmevia.sdk.pub.gui.videorecord.SCGPUImageFilterFactory;
import com.belmevia.sdk.pub.gui.videorecord.SCGPUImageRenderer;
import com.belmevia.sdk.pub.gui.videorecord.SCQualityMap;
import com.belmevia.sdk.pub.gui.videorecord.statehandler.SCActivityStateHandler;
import com.belmevia.sdk.pub.gui.videorecord.statehandler.SCState;
import com.belmevia.sdk.pub.gui.videorecord.tuner.SCFilterTuner;
import com.belmevia.sdk.pub.gui.videorecord.tuner.SCFilterTunerFactory;
import com.belmevia.sdk.pub.pref.SCPrefVideoRecording;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Receives the filter tuner's SeekBar events and, through onClick, the clicks of most settings and
 * confirm buttons, telling them apart by view id.
 */
public class SCVideoRecordActivity extends Activity implements
        SeekBar.OnSeekBarChangeListener, OnClickListener {

	/**
	 * Required path of the output file; on a fresh start initExtras throws
	 * IllegalArgumentException when it is missing or empty.
	 */
	public final static String EXTRA_FILE = "com.belmevia.sdk.ActivityCamera_FILE";
	/**
	 * Optional SCResolution parcelable; when present, initPref writes its width and height into
	 * the prefs.
	 */
	public final static String EXTRA_SIZE = "com.belmevia.sdk.ActivityCamera_SIZE";
	/**
	 * Optional quality index; it defaults to -1 when absent, which keeps the saved pref, and
	 * initQualityMap clamps values above the option count.
	 */
	public final static String EXTRA_QUALITY = "com.belmevia.sdk.ActivityCamera_QUALITY";

    /**
     * Idle shows the record button with size and quality enabled; Recording disables them and
     * hides camera switching; Confirm hides the record button and shows accept and cancel.
     */
    protected static enum State {
        Idle,
        Recording,
        Confirm
    };

   	// ------------------------------------------------------------------- //
   	// ---[ MEMBERS ]----------------------------------------------------- //
   	// ------------------------------------------------------------------- //

    // GUI elements ---------------------------
    private SeekBar           _seekFilterTuner;
    /**
     * GL surface that SCGPUImage renders the filtered preview into; tapping it closes the settings
     * grid.
     */
    private GLSurfaceView     _surfaceView;
    private ImageButton		  _btnRecord;
    private View			  _sectionSettings;
    /**
     * Whether this grid is shown is the only open or closed state of the settings, read by
     * onClick, onBackPressed and onSurfaceClicked.
     */
    private View		      _gridSettings;
    private View 			  _btnSettings;
    private View              _btnSwitchCam;
    private View              _btnAccept;
    private View              _btnCancel;
    private SCButtonVideoSetting _btnSize;
    private SCButtonVideoSetting _btnQuality;
    private SCButtonVideoSetting _btnFilter;
    private SCButtonVideoSetting _btnFilterTuner;
    // GUI elements ---------------------------



    // Camera objects -------------------------
    private CameraLoader _camera;
    /**
     * Each dialog field keeps the last shown instance so it can be dismissed before a new one
     * replaces it, and again in destroyRecorder.
     */
    private Dialog        _dlgChooseQuality;
    private Dialog        _dlgChooseSize;
    private Dialog 		  _dlgChooseFilter;
    /**
     * Turns a quality option index into a bitrate factor, capped by getMaxBitrateFactor; the
     * selected factor seeds each new renderer.
     */
    private SCQualityMap  _qualityMap;

    // Recording indicator Objects  ------------
    private Drawable 	  _imgRecordingIndicator;
    /**
     * Shows the elapsed recording time as H:MM:SS next to the recording drawable.
     */
    private TextView	  _txtRecordingIndicator;
    /**
     * Fires once a second on its own background thread; the text updates are posted to the UI
     * thread.
     */
    private Timer         _recordingTimer;
    /**
     * Wall-clock millis at recording start; every duration string is measured from it.
     */
    private long          _recordStart;

    // Filter Objects -------------------------
    private SCGPUImage            _gpuImage;
    /**
     * The filter currently set on the renderer; its factory name becomes the filter button's
     * subtitle.
     */
    private GPUImageFilter        _filter;
    /**
     * Null when the tuner factory has no tuner for the current filter, which makes the tuner
     * button a no-op and its subtitle read unavailable.
     */
    private SCFilterTuner<?> 	  _filterTuner;
    /**
     * Can be replaced through setFilterTunerFactory and is asked again on every setFilter.
     */
    private SCFilterTunerFactory  _filterTunerFactory = new SCFilterTunerFactory();


    // State ----------------------------------
    @SCState
    private String _filename;
    @SCState
    private int    _width;
    @SCState
    private int    _height;
    /**
     * Restored by onRestoreInstanceState, which then calls updateButtonStates so that, for
     * example, a restored Confirm state shows accept and cancel again.
     */
    @SCState
    private State _state = State.Idle;

    /**
     * Set only from EXTRA_SIZE; null leaves the saved pref size in place.
     */
    private SCResolution 	 _size;
    /**
     * Index from EXTRA_QUALITY; a negative value leaves the saved pref index in place.
     */
    private int          _quality;
    /**
     * True from the start of the shrink animation until the grow animation ends, about 300 ms;
     * toggleStartStopRecording ignores taps meanwhile.
     */
    private boolean   	 _btnRecordAnimActive = false;

    // Utils ----------------------------------
    private CameraHelper _cameraHelper;


    // Prefs ----------------------------------
    private SCPrefVideoRecording.Pref _pref;
    // ------------------------------------------------------------------- //
   	// ---[ HELPERS ]----------------------------------------------------- //
   	// ------------------------------------------------------------------- //
    public static String sizeToString(int width, int height) {
        // For example, 1280 and 720 give "1280x720".
        return String.format("%dx%d", width, height);
    }

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits and the minor in the lower 16,
     * so 0x30000 is 3.0; a device reporting 0x20000 fails, and onCreate finishes the activity.
     */
    private boolean checkGlesVersion() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = manager.getDeviceConfigurationInfo();
        Ln.d("tmp", "ActivityCamera.checkGlesVersion() - gles version: %s", Integer.toHexString(configurationInfo.reqGlEsVersion));
        return configurationInfo.reqGlEsVersion >= 0x30000;
    }

    private static void closeDialog(Dialog dlg) {
        if(dlg != null) {
            dlg.dismiss();
        }
    }

    private void closeDialogs() {
        closeDialog(_dlgChooseQuality);
        closeDialog(_dlgChooseSize);
        closeDialog(_dlgChooseFilter);
    }

    /**
     * Tears down dialogs, timer, camera, filter and renderer in that order; every step is
     * null-guarded because onDestroy can run after onCreate finished early without building any of
     * them, and onSwitchResolutionRequest calls it before init() rebuilds.
     */
    private void destroyRecorder() {
        closeDialogs();
        if(_recordingTimer != null) {
            _recordingTimer.cancel();
        }
        if(_camera != null) {
            _camera.releaseCamera();
        }
        if(_filter != null) {
            _filter.destroy();
        }
        if(_gpuImage != null) {
            _gpuImage.getRenderer().onDestroy();
            _gpuImage.getRenderer().stopRecording();
        }
    }

    /**
     * Formats the time elapsed since _recordStart.
     */
    private String getDurationString() {
        return getDurationString((System.currentTimeMillis() - _recordStart) / 1000);
    }

    // The duration is always measured from _recordStart
    private String getDurationString(long durationSecs) {
        long diff = System.currentTimeMillis() - _recordStart;
        long diffSecs = diff / 1000;
        // For example, 3725 seconds give 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725 % 60 = 5
        // seconds, so "1:02:05".
        long hours = diffSecs / 3600;
        long minutes = (diffSecs % 3600) / 60;
        long seconds = diffSecs % 60;
        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * The order matters: the layout must exist before initChildren looks up views, _cameraHelper
     * before initChildren asks for the camera count, and _gpuImage before the CameraLoader, whose
     * setUpCamera uses it. _qualityMap and _width/_height must be set beforehand.
     * onSwitchResolutionRequest calls it again, which replaces the content view and all view
     * fields.
     */
    private void init() {
        setContentView(R.layout.sc_video_record);
        _cameraHelper = new CameraHelper(this);

        initChildren();

        // Image view and activity init
        onInitRenderer(onCreateRenderer(_filter));
        // Only stores the requested size; the camera is opened later by onResume.
        _camera = new CameraLoader(_width, _height);


        updateButtonStates();
    }

    /**
     * Looks up the views and attaches listeners; the surface and record button get their own
     * listeners, and the other buttons go through this activity's onClick.
     */
    private void initChildren() {

        findViewById(R.id.sc_view_recording_btn_settings).setOnClickListener(this);
        _seekFilterTuner = (SeekBar) findViewById(R.id.sc_video_seek_tuner);
        _seekFilterTuner.setOnSeekBarChangeListener(this);

        // Surface View
        _surfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);

        _surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSurfaceClicked();
            }
        });

        // Record Button
        _btnRecord = (ImageButton) findViewById(R.id.button_record);
        _btnRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRecordClicked();
            }
        });

        _txtRecordingIndicator= (TextView) findViewById(R.id.sc_view_recording_indicator);
        _sectionSettings      = findViewById(R.id.sc_view_recording_section_settings);
        _gridSettings         = findViewById(R.id.sc_view_recording_grid_settings);
        _btnSettings          = findViewById(R.id.sc_view_recording_btn_settings);

        _btnSwitchCam         = findViewById(R.id.sc_video_btn_switch_cam);
        _btnSwitchCam.setOnClickListener(this);
        // With fewer than two cameras there is nothing to switch to; updateButtonStates applies
        // the same rule again on every state change.
        if (_cameraHelper.getCameraCount() < 2) {
            _btnSwitchCam.setVisibility(View.GONE);
        }

        _btnAccept  = findViewById(R.id.sc_video_btn_accept);
        _btnCancel  = findViewById(R.id.sc_video_btn_cancel);
        _btnSize    = (SCButtonVideoSetting) findViewById(R.id.sc_view_recording_btn_size);
        _btnQuality = (SCButtonVideoSetting) findViewById(R.id.sc_view_recording_btn_quality);
        _btnFilter  = (SCButtonVideoSetting) findViewById(R.id.sc_view_recording_btn_filter);
        _btnFilterTuner= (SCButtonVideoSetting) findViewById(R.id.sc_view_recording_btn_filter_tuner);

        _btnSize.setOnClickListener(this);
        _btnQuality.setOnClickListener(this);
        _btnFilter.setOnClickListener(this);
        _btnFilterTuner.setOnClickListener(this);
        _btnAccept.setOnClickListener(this);
        _btnCancel.setOnClickListener(this);
    }

    /**
     * Runs only on a fresh start; after recreation _filename comes back through
     * onRestoreInstanceState instead.
     */
    private void initExtras() {
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            throw new IllegalArgumentException("The following extra data must be set: " + EXTRA_FILE);
        }

        _filename = extras.getString(EXTRA_FILE);
        Ln.d("tmp", "ActivityCamera.initExtras() - file: %s", _filename);
        if (_filename == null || _filename.isEmpty()) {
            throw new IllegalArgumentException("The following extra data must be set: " + EXTRA_FILE);
        }

        _size   = extras.getParcelable(EXTRA_SIZE);
        // -1 marks "not given" for initPref.
        _quality = extras.getInt(EXTRA_QUALITY, -1);
    }

    /**
     * Extras override the saved prefs and are written into them, so the values persist;
     * _width/_height are then read back from the prefs, so the saved size is used when no size
     * extra was passed. It must run before initQualityMap and init.
     */
    private void initPref() {
        _pref = SCPrefVideoRecording.get(this);

        if (_size != null) {
            _pref.setWidth(_size.width);
            _pref.setHeight(_size.height);
        }

        if (_quality >= 0) {
            _pref.setQualityIdx(_quality);
        }

        _width = _pref.getWidth();
        _height = _pref.getHeight();
    }

    /**
     * Clamps the saved index to the last option; for example, with 5 options a saved index of 7
     * becomes 4, and the map then starts with that quality selected.
     */
    private void initQualityMap() {
        int savedQualityIdx = _pref.getQualityIdx();
        Ln.d("tmp", "ActivityCamera.initQualityMap() - savedQualityIdx: %d", savedQualityIdx);
        String[] items = getResources().getStringArray(R.array.sc_dlg_quality_options);
        if (savedQualityIdx > items.length - 1) {
            savedQualityIdx = items.length - 1;
        }

        _qualityMap = new SCQualityMap(items.length, getMaxBitrateFactor());
        _qualityMap.selectQuality(savedQualityIdx);
    }

    /**
     * Null-guarded so it returns false before a renderer exists.
     */
    private boolean isRecording() {
        return _gpuImage != null && _gpuImage.getRenderer() != null && _gpuImage.getRenderer().isRecording();
    }

    /**
     * Pins the screen to its current orientation so rotating the device during recording does not
     * rotate the screen. Width and height are compared as well as the rotation so devices with a
     * landscape natural orientation map correctly; for example, ROTATION_90 with width greater
     * than height gives LANDSCAPE, otherwise REVERSE_PORTRAIT.
     */
    private void lockOrientation() {
        Ln.d("tmp", "ActivityCamera.lockOrientation()");

        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        int height;
        int width;

        // Display.getSize exists only from API 13 (HONEYCOMB_MR2), so older devices use the
        // separate getters.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = display.getHeight();
            width = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
            width = size.x;
        }

        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_180:
                if (height > width) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_270:
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            default:
                if (height > width) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }

    private void onAcceptClicked() {
        Ln.d("tmp", "ActivityCamera.onAcceptClicked() - file: %s", _filename);
        setState(State.Idle);
        File file = new File(_filename);
        Uri contentUri = Uri.fromFile(file);
        setResult(RESULT_OK, new Intent().setData(contentUri));
        finish();


    }

    /**
     * Deletes the recorded file if it exists and returns to Idle in the same activity for a new
     * take; any error during deletion is only printed.
     */
    private void onCancelClicked() {
        try {
            File file = new File(_filename);
            if(file.isFile()) {
                Ln.d("tmp", "ActivityCamera.onCancelClicked() - deleting file: %s", _filename);
                file.delete();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        setState(State.Idle);
    }

    private void onRecordClicked() {
        toggleStartStopRecording();
    }

    /**
     * Shows "0:00:00" right away and cancels any earlier timer so only one ticks; the new one
     * fires at once and then every 1000 ms.
     */
    private void onRecordStarted() {
        _recordStart = System.currentTimeMillis();
        _txtRecordingIndicator.setText(getDurationString(0));
        if(_recordingTimer != null) {
            _recordingTimer.cancel();
        }

        _recordingTimer = new Timer();
        _recordingTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's thread, and TextView may only be touched on the UI
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        _txtRecordingIndicator.setText(getDurationString());
                    }
                });

            }
        }, 0, 1000);

        showRecordingIndicator(true);

    }

    /**
     * Cancels and clears the timer so no further ticks change the text after recording stops.
     */
    private void onRecordStopped() {
        if(_recordingTimer != null) {
            _recordingTimer.cancel();
            _recordingTimer = null;
        }

        showRecordingIndicator(false);
    }

    /**
     * Only hides the grid; tapping the surface never opens it.
     */
    private void onSurfaceClicked() {
        if(_gridSettings.isShown()) {
            setvisible(_gridSettings, false);
        }
    }

    /**
     * Null views are ignored.
     */
    private void setEnabled(View v, boolean enabled) {
        if (v == null) {
            return;
        }
        v.setEnabled(enabled);
        v.requestLayout();
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views give up their layout space and isShown()
     * reports false for them.
     */
    private void setvisible(View v, boolean show) {
        if (v == null) {
            return;
        }
        if(show) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the recording drawable again on each call and puts it at the start of the indicator
     * text; when it is an AnimationDrawable it is started or stopped to match show. Besides
     * recording start and stop, it is called when the window regains focus, using the renderer's
     * current recording state.
     */
    private void showRecordingIndicator(boolean show) {
    	Ln.d("tmp", "ActivityCamera.showRecordingIndicator() - show: %b", show);
        _imgRecordingIndicator = getResources().getDrawable(R.drawable.sc_ic_recording);
        _txtRecordingIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds(_imgRecordingIndicator, null, null, null);
        if(_imgRecordingIndicator instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) _imgRecordingIndicator;

            if(show) {
                Ln.d("tmp", "ActivityCamera.onWindowFocusChanged() - start animation");
                anim.start();
            } else {
                Ln.d("tmp", "ActivityCamera.onWindowFocusChanged() - start animation");
                anim.stop();
            }
        }
        setvisible(_txtRecordingIndicator, show);
    }

    /**
     * Shrinks the button to 10% around its center in 150 ms, swaps the icon at the end of the
     * shrink, and then grows it back in 150 ms; _btnRecordAnimActive is cleared only when the grow
     * ends.
     */
    private void startRecordButtonAnimation() {
        Ln.d("tmp", "ActivityCamera.startRecordButtonAnimation()");
        _btnRecordAnimActive = true;

        // Integer division before the cast; a 101 px wide button gives a pivot of 50.
        float pivotX        = (float) (_btnRecord.getWidth() / 2);
        float pivotY        = (float) (_btnRecord.getHeight()/2);
        // Read once here; the caller has already toggled the renderer, so this is the new state,
        // and it picks stop as the icon while recording and capture otherwise.
        final boolean rec   = isRecording();
        final ScaleAnimation growAnim       = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, pivotX, pivotY);
        final ScaleAnimation shrinkAnim     = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, pivotX, pivotY);

        growAnim.setDuration(150);
        shrinkAnim.setDuration(150);


        _btnRecord.startAnimation(shrinkAnim);

        shrinkAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Ln.d("tmp", "ActivityCamera.startRecordButtonAnimation() - shrink done.");
            	_btnRecord.startAnimation(growAnim);
            	if(rec) {
            		_btnRecord.setImageResource(R.drawable.sc_video_action_stop);
            	} else {
            		_btnRecord.setImageResource(R.drawable.sc_video_action_capture);
            	}
            }
        });

        growAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Ln.d("tmp", "ActivityCamera.startRecordButtonAnimation() - grow done.");
                _btnRecordAnimActive = false;
            }
        });


    }

    private void unlockOrientation() {
        Ln.d("tmp", "ActivityCamera.unlockOrientation()");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Derives the button visibility and enablement from _state alone and always closes the
     * settings grid. For example, Confirm disables size and quality, hides switch and record, and
     * shows accept and cancel; the filter buttons are never disabled here.
     */
    private void updateButtonStates() {
        Ln.d("tmp", "ActivityCamera.updateButtonStates() - state: %s", _state);
        boolean enableSettings  = true;
        boolean showSwitchCam   = _cameraHelper.getCameraCount() >= 2;
        boolean showRecord      = true;
        boolean showConfirm     = false;

        switch (_state) {
            case Recording:
                enableSettings  = false;
                showSwitchCam   = false;
                break;
            case Confirm:
                enableSettings  = false;
                showSwitchCam   = false;
                showRecord      = false;
                showConfirm     = true;
                break;
            case Idle:
            default:
                break;
        }

        setEnabled(_btnSize, enableSettings);
        setEnabled(_btnQuality, enableSettings);
        setvisible(_btnSwitchCam, showSwitchCam);
        setvisible(_btnRecord, showRecord);
        setvisible(_btnCancel, showConfirm);
        setvisible(_btnAccept, showConfirm);
        setvisible(_gridSettings, false);
    }

    // ------------------------------------------------------------------- //
    // ---[ OVERVIDES ]--------------------------------------------------- //
    // ------------------------------------------------------------------- //

    @Override
    public void onBackPressed() {
        // The first back press closes an open settings grid; only a back press with the grid
        // closed leaves the activity.
        if(_gridSettings.isShown()) {
            onShowSettings(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A subclass can return null from onCreateChooseFilterDialog, for example through a null
     * filter list, and then no dialog is shown.
     */
    protected void onChooseFilter() {
        closeDialog(_dlgChooseFilter);
        _dlgChooseFilter = onCreateChooseFilterDialog();
        if (_dlgChooseFilter != null) {
            _dlgChooseFilter.show();
        }
    }

    /**
     * Dismisses the previous quality dialog before building and showing a fresh one.
     */
    protected void onChooseQuality() {
        closeDialog(_dlgChooseQuality);
        _dlgChooseQuality = onCreateChooseQualityDialog();
        _dlgChooseQuality.show();
    }

    /**
     * The size dialog is rebuilt each time from the open camera's current preview sizes.
     */
    protected void onChooseSize() {
        closeDialog(_dlgChooseSize);
        _dlgChooseSize = onCreateChooseSizeDialog();
        _dlgChooseSize.show();
    }

    @Override
    public void onClick(View v) {
    	Ln.d("tmp", "ActivityCamera.onClick() - id: %d, view: %s", v.getId(), v);
        int id = v.getId();
        if (id == R.id.sc_video_btn_switch_cam) {
            // Cycles to the next camera id; the button is hidden when fewer than two cameras
            // exist.
            _camera.switchCamera();
        } else if (id == R.id.sc_view_recording_btn_settings) {
            // Acts as a toggle, based on whether the grid is currently shown.
            onShowSettings(!_gridSettings.isShown());
        } else if (id == R.id.sc_view_recording_btn_size) {
            onChooseSize();
        } else if (id == R.id.sc_view_recording_btn_quality) {
            onChooseQuality();
        } else if (id == R.id.sc_view_recording_btn_filter) {
            onChooseFilter();
        } else if (id == R.id.sc_view_recording_btn_filter_tuner) {
            onFilterTunerClicked();
        } else if (id == R.id.sc_video_btn_accept) {
            onAcceptClicked();
        } else if (id == R.id.sc_video_btn_cancel) {
            onCancelClicked();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing here skips onStart and onResume and goes straight to onDestroy, with none of
        // the recorder objects built.
        if(!checkGlesVersion()) {
            Ln.e("tmp", "* * * Error: ActivityCamera.onCreate() - OpenGL ES 3.0. is not supported on this device");
            finish();
            return;
        }

        // Extras are read only on a fresh start; a recreated activity gets its @SCState fields
        // back in onRestoreInstanceState.
        if(savedInstanceState == null) {
            initExtras();
        }

         // The default filter's display name is then overwritten with "No Filter". Order: initPref
         // needs _size/_quality from the extras, initQualityMap needs _pref, and init needs
         // _qualityMap, _width and _height.
         _filter = onCreateDefaultFilter();
        SCGPUImageFilterFactory.setName(_filter, "No Filter");
        initPref();
        initQualityMap();
        init();
    }

    /**
     * Builds a fresh filter list on each call; the first entry is always pre-checked, and tapping
     * an entry applies it through setFilter and closes the dialog.
     */
    protected Dialog onCreateChooseFilterDialog() {
        final List<GPUImageFilter> filters = onCreateFilterList();
        if (filters == null) {
            return null;
        }

        final ArrayAdapter<GPUImageFilter> adapter = onCreateFilterAdaptr(filters);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sc_dlg_choose_filter)
            .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setFilter(adapter.getItem(which));
                    dialog.dismiss();
                }
            });

        return builder.create();
    }

    /**
     * The tapped option index goes to onSetQuality(int), which stores it and applies its bitrate
     * factor.
     */
    protected Dialog onCreateChooseQualityDialog() {
        String[] items = getResources().getStringArray(R.array.sc_dlg_quality_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sc_dlg_choose_size)
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSetQuality(which);
                }
            });

        return builder.create();
    }

    /**
     * Lists the preview sizes reported by the currently open camera as "WxH" strings; the tapped
     * entry's Camera.Size goes to onSwitchResolutionRequest.
     */
    protected Dialog onCreateChooseSizeDialog() {
        final List<Camera.Size> sizes = _camera.getSupportedPreviewSizes();
        String[] items = new String[sizes.size()];
        int idx = 0;
        for(Camera.Size size : sizes) {
            items[idx++] = String.format("%dx%d", size.width, size.height);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sc_dlg_choose_size)
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Camera.Size size = sizes.get(which);
                    onSwitchResolutionRequest(size);

                }
            });

        return builder.create();
    }

    /**
     * A plain GPUImageFilter, named from a string resource so the settings subtitle can show it.
     */
    protected GPUImageFilter onCreateDefaultFilter() {
        return SCGPUImageFilterFactory.setName(new GPUImageFilter(), getString(R.string.sc_filter_default_name));
    }

    /**
     * Subclass hook that decides how filters appear in the filter dialog.
     */
    protected ArrayAdapter<GPUImageFilter> onCreateFilterAdaptr(List<GPUImageFilter> filters) {
        return new SCGPUImageFilterAdapter(this, filters);
    }

    /**
     * Builds the filters of the types from getFilterTypes, which by default are all factory types.
     */
    protected List<GPUImageFilter> onCreateFilterList() {
        int filters[] = getFilterTypes();
        return new SCGPUImageFilterFactory().createFilterList(this, filters);
    }

    /**
     * Returns null when no tuner fits the filter, which hides the tuner in setFilter.
     */
    protected SCFilterTuner<?> onCreateFilterTuner(GPUImageFilter filter) {
        return _filterTunerFactory.create(filter);
    }

    /**
     * Subclass hook for a custom renderer; the result is configured in onInitRenderer.
     */
    protected SCGPUImageRenderer onCreateRenderer(GPUImageFilter filter) {
        return new SCGPUImageRenderer(filter);
    }

    /**
     * Releases the camera, renderer and dialogs before the framework teardown.
     */
    @Override
    protected void onDestroy() {
        destroyRecorder();
        super.onDestroy();
    }

    /**
     * Toggles the seek bar only when the current filter has a tuner; otherwise it just logs a
     * warning.
     */
    protected void onFilterTunerClicked() {
        if (_filterTuner == null) {
            Ln.w("tmp", "* * * Warning: ActivityCamera.onFilterTunerClicked() - tuning not available for this filter: %s", _filter);
            return;
        }
        onShowFilterTuner(!_seekFilterTuner.isShown());
    }

    /**
     * Destroys any previous renderer, then gives the new one the selected bitrate factor, the
     * current input size and center-crop scaling before wrapping it in a new SCGPUImage bound to
     * the surface view.
     */
    protected void onInitRenderer(SCGPUImageRenderer renderer) {
        if( _gpuImage != null && _gpuImage.getRenderer() != null) {
            _gpuImage.getRenderer().onDestroy();
        }

        renderer.setBitrateFactor(_qualityMap.getSelectedQuality());
        renderer.setInputSize(_width, _height);
        renderer.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        _gpuImage = new SCGPUImage(renderer);
        _gpuImage.setGLSurfaceView(_surfaceView);
    }

    /**
     * The CameraLoader stops the renderer before it releases the camera.
     */
    @Override
    protected void onPause() {
        Ln.d("tmp", "ActivityCamera.onPause()");
        _camera.onPause();
        super.onPause();
    }

    /**
     * Forwards the raw progress whether or not the user caused it, so programmatic changes also
     * adjust the filter.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int progress,
            boolean fromUser) {
        if(_filterTuner != null) {
            _filterTuner.adjust(progress);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String oldFile          = _filename;
        State oldState          = _state;

        SCActivityStateHandler.restoreInstanceState(this, savedInstanceState);

        String newFile          = _filename;
        State newState          = _state;

        updateButtonStates();

        Ln.d("tmp", "ActivityCamera.onRestoreInstanceState() - file: %s -> %s, state: %s -> %s",
                oldFile, newFile,
                oldState, newState
                );
    }

    /**
     * Opens the camera at its last id and resumes the renderer.
     */
    @Override
    protected void onResume() {
        Ln.d("tmp", "ActivityCamera.onPause()");
        super.onResume();
        _camera.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SCActivityStateHandler.saveInstanceState(this, outState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Called if "set Quality" was selected in quality dialog
     */
    protected void onSetQuality(int which) {
        Ln.d("tmp", "ActivityCamera.onSetQuality() - bitrateFactor: %d", which);
        // Persisted first so the next launch starts at this quality.
        _pref.setQualityIdx(which);

        // selectQuality both remembers the index and returns its factor; the remembered selection
        // seeds any renderer that onInitRenderer builds later.
        double bitrateFactor = _qualityMap.selectQuality(which);
        onSetQuality(bitrateFactor);
    }

    /**
     * Called by onSetQuality(int) to adjust bitrate factor
     * @param bitrateFactor
     */
    protected void onSetQuality(double bitrateFactor) {
        // Applies to the live renderer, then refreshes the subtitles so the Mbps figure matches.
        SCGPUImageRenderer r = _gpuImage.getRenderer();
        r.setBitrateFactor(bitrateFactor);
        onUpdateSettingsTexts();
    }

    /**
     * Also stores the choice in the prefs, so later filters with a tuner open it in the same
     * state.
     */
    protected void onShowFilterTuner(boolean show) {
    	Ln.d("tmp", "ActivityCamera.onShowFilterTuner() - show: %b", show);
        setvisible(_seekFilterTuner, show);
        _pref.setShowFilterTuner(show);
        onUpdateSettingsTexts();
    }

    /**
     * Only shows or hides the grid; nothing else changes.
     */
    protected void onShowSettings(boolean show) {
        setvisible(_gridSettings, show);
    }

    @Override
    protected void onStop() {
        Ln.d("tmp", "ActivityCamera.onStop()");
        super.onStop();
    }

    /**
     * setRendererSize must run before destroyRecorder() because it goes through the current renderer. It
     * stores the new size in _width/_height and the prefs, so init() builds the renderer and
     * CameraLoader with it. The new CameraLoader starts again at its initial camera id.
     */
    protected void onSwitchResolutionRequest(Camera.Size size) {
       setRendererSize(size.width, size.height);

        destroyRecorder();
        init();
        // init() only constructs the CameraLoader, and the activity is already resumed, so the
        // camera is opened here at the new size.
        _camera.onResume();

        // Replaces the filter the new renderer was built with, which destroyRecorder had
        // destroyed, with a fresh default, and recomputes the tuner.
        setFilter(onCreateDefaultFilter());
        onUpdateSettingsTexts();
    }

    /**
     * Recomputes all four settings subtitles from the renderer's bitrate factor, _width/_height,
     * the filter name and the tuner state.
     */
    protected void onUpdateSettingsTexts() {
        SCGPUImageRenderer r = _gpuImage.getRenderer();
        int rawbitrate = BitrateCalculator.calculateBitrate(r.getBitrateFactor(), _width, _height);
        String sizeText     = sizeToString(_width, _height);
        // Converts bits per second to Mbps by dividing by 1024 twice; 5242880 gives " 5.00 Mbps",
        // padded to width 5.
        String bitrateText  = String.format("%5.2f Mbps", (1f * rawbitrate / 1024 / 1024));
        String filterText   = SCGPUImageFilterFactory.getName(_filter);
        String tunerText    = getString(R.string.sc_filter_tuner_unavailable);

        if (_filterTuner != null) {
            // Shows on or off only when a tuner exists; otherwise the unavailable text stays.
            tunerText = _pref.getShowFilterTuner() ? getString(R.string.sc_filter_tuner_on) : getString(R.string.sc_filter_tuner_off);
        }

        Ln.d("tmp", "ActivityCamera.onUpdateSettingsTexts() - filter text: %s", filterText);
        _btnSize.setSubtitle(sizeText);
        _btnQuality.setSubtitle(bitrateText);
        _btnFilter.setSubtitle(filterText);
        _btnFilterTuner.setSubtitle(tunerText);
    }

    /**
     * On regaining focus, the indicator is brought back in line with the renderer's actual
     * recording state.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            showRecordingIndicator(isRecording());
        }
    }

    /**
     * Owns the android.hardware.Camera: it opens the camera in onResume, releases it in onPause
     * and switchCamera, and configures the preview for the renderer. It keeps its own requested
     * size, and when the camera lacks that size the nearest one is pushed back through
     * setRendererSize.
     */
    private class CameraLoader {
        /**
         * Evaluated when init() constructs the loader, after _cameraHelper exists; with two or
         * more cameras it starts at id 1, otherwise at 0.
         */
        private int         _camid  = _cameraHelper.getCameraCount() < 2 ? 0 : 1;
        private int         _width;
        private int         _height;

        private Camera      _cam;
        public CameraLoader(int width, int height) {
            _width = width;
            _height = height;
        }

        /**
         * Only logs the picture and preview sizes of the open camera.
         */
        private void dumpSupportedSizes() {
            StringBuilder sb = new StringBuilder();
            for (Camera.Size size : _cam.getParameters().getSupportedPictureSizes()) {
                sb.append(String.format("%dx%d, ", size.width, size.height));
            }
            Ln.d("tmp", "CameraLoader.dumpSupportedSizes() - picture sizes: %s", sb);

            sb = new StringBuilder();
            for (Camera.Size size : _cam.getParameters().getSupportedPreviewSizes()) {
                sb.append(String.format("%dx%d, ", size.width, size.height));
            }
            Ln.d("tmp", "CameraLoader.dumpSupportedSizes() - preview sizes: %s", sb);
        }

        /**
         * Picks the supported preview size whose pixel area is closest to the request, ignoring
         * the aspect ratio; on a tie the earlier size wins, and an empty list returns null. For
         * 1280x720 (921600), the candidates 960x720 (diff 230400) and 1280x960 (diff 307200) give
         * 960x720.
         */
        private Camera.Size getBestFittingSize(int width, int height) {
            List<Camera.Size> sizes = _cam.getParameters().getSupportedPreviewSizes();
            int               area  = width * height;
            Camera.Size       best  = null;
            int               bestdiff = -1;
            for (Camera.Size size : sizes) {
                int s = size.width * size.height;
                int diff = Math.abs(area - s);
                if (bestdiff < 0 || diff < bestdiff) {
                    best        = size;
                    bestdiff    = diff;
                }
            }

            return best;
        }

        /**
         * Any exception from opening is caught and printed, and the result is then null;
         * setUpCamera checks for that.
         */
        private Camera getCameraInstance(int id){
            Camera c = null;
            try {
                c = _cameraHelper.openCamera(id); // attempt to get a Camera instance
            }
            catch (Exception e){
                e.printStackTrace();
                // Camera is not available (in use or does not exist)
            }
            return c; // returns null if camera is unavailable
        }

        private List<Camera.Size> getSupportedPreviewSizes() {
            return _cam.getParameters().getSupportedPreviewSizes();
        }

        /**
         * Sets _cam to null after release, so repeated calls are no-ops.
         */
        private void releaseCamera(){
            if (_cam == null)
                return;

            _cam.setPreviewCallbackWithBuffer(null);

            _cam.release();        // release the camera for other applications
            _cam = null;
        }

        /**
         * Opens the camera, turns on continuous-picture focus when supported, picks the nearest
         * preview size, and applies the parameters. It then gives the camera to SCGPUImage and
         * sets the renderer rotation and flips for the display orientation and lens facing. When
         * opening fails it logs and returns with nothing set up.
         */
        private void setUpCamera(final int id) {
            _cam = getCameraInstance(id);
            if (_cam == null) {
                Ln.e("tmp", "* * * Error: CameraLoader.setUpCamera() - camera not available: %d", id);
                return;
            }

            dumpSupportedSizes();

            Camera.Parameters parameters = _cam.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            Camera.Size bestSize = getBestFittingSize(_width, _height);
            int width = bestSize.width;
            int height = bestSize.height;
            Ln.d("tmp", "CameraLoader.setUpCamera() - bestFittingSize: %s", sizeToString(width, height));

            // For example, a requested 1280x720 that the camera lacks becomes 960x720 here and,
            // through setRendererSize, in the activity's fields, the prefs and the renderer, so
            // the next launch asks for a supported size.
            if (width != _width || height != _height) {
                Ln.w("tmp", "* * * Warning: CameraLoader.setUpCamera() - unsupported size, use best fitting instead: %dx%d -> %dx%d",
                        _width, _height, width, height);

                _width  = width;
                _height = height;

                setRendererSize(_width, _height);
            }


            parameters.setPreviewSize(_width, _height);

            Ln.d("tmp", "CameraLoader.setUpCamera() - setPreviewSize: %dx%d", parameters.getPreviewSize().width, parameters.getPreviewSize().height);
            _cam.setParameters(parameters);

            // Display orientation in degrees for this camera id, turned into a Rotation below.
            int orientation = _cameraHelper.getDisplayOrientation(SCVideoRecordActivity.this, _camid);
            CameraHelper.CameraInfo info = new CameraHelper.CameraInfo();
            _cameraHelper.readCameraInfo(_camid, info);
            _gpuImage.setUpCamera(_cam);

            boolean isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            boolean flipHorizontal = false;
            // Flip table: NORMAL and 180 flip horizontally only for the front camera and always
            // vertically. 90 flips vertically only for the back camera. 270 flips horizontally
            // only for the back camera and never vertically; a front camera at 270 gets no flips.
            boolean flipVertical = true;
            switch (getRotation(orientation)) {
                case NORMAL:
                case ROTATION_180:
                    flipHorizontal = isFront;
                    break;
                case ROTATION_90:
                    flipVertical = !isFront;
                    break;
                case ROTATION_270:
                    flipHorizontal = !isFront;
                    flipVertical = false;
                    break;
                default:
                    flipVertical = false;
                    break;
            }

            _gpuImage.getRenderer().setRotation(getRotation(orientation),
                    flipHorizontal, flipVertical);

            // The size may have changed above, so the subtitles are refreshed.
            onUpdateSettingsTexts();
        }

        /**
         * Maps 90, 180 and 270 to the matching Rotation; 0 and any other value give NORMAL.
         */
        @SuppressWarnings("deprecation")
        public Rotation getRotation(int degrees) {
            Rotation rotation;

            switch(degrees) {

                case 90:
                    rotation = Rotation.ROTATION_90;
                    break;
                case 270:
                    rotation = Rotation.ROTATION_270;
                    break;
                case 180:
                    rotation = Rotation.ROTATION_180;
                    break;
                case 0:
                default:
                    rotation = Rotation.NORMAL;
            }
            return rotation;
        }

        /**
         * The renderer is stopped before the camera that feeds it is released.
         */
        public void onPause() {
            _gpuImage.getRenderer().stop();
            releaseCamera();
        }

        /**
         * Reopens the same _camid, so the chosen camera survives pause and resume.
         */
        public void onResume() {
            setUpCamera(_camid);
            SCVideoRecordActivity.this._gpuImage.getRenderer().resume();
        }

        /**
         * Cycles the id with wraparound; with two cameras, id 1 becomes 0. Unlike onPause, it does
         * not stop the renderer.
         */
        public void switchCamera() {
            releaseCamera();
            _camid = (_camid + 1) % _cameraHelper.getCameraCount();
            setUpCamera(_camid);
        }
    }


    // ------------------------------------------------------------------- //
    // ---[ GETTERS & SETTERS ]------------------------------------------- //
    // ------------------------------------------------------------------- //

    public SCFilterTunerFactory getFilterTunerFactory() {
        // Returns the factory that onCreateFilterTuner asks for tuners.
        return _filterTunerFactory;
    }

    /**
     * Subclasses can narrow the filters offered in the filter dialog.
     */
    protected int[] getFilterTypes() {
        return SCGPUImageFilterFactory.ALL_TYPES;
    }

    /**
     * Gets max bitrate factor
     */
    protected double getMaxBitrateFactor() {
        // Upper bound that the quality map scales its bitrate factors to.
        return 1.0d;
    }

    /**
     * Null until onInitRenderer has run.
     */
    protected GPUImageRenderer getRenderer() {
        return _gpuImage != null ? _gpuImage.getRenderer() : null;
    }

    /**
     * A renderer other than SCGPUImageRenderer counts as ready; an SCGPUImageRenderer must report
     * isInitialized(), otherwise recording cannot be toggled.
     */
    protected boolean isRendererInitialized() {
        GPUImageRenderer r = getRenderer();
        if (r == null) {
            return false;
        }

        if (r instanceof SCGPUImageRenderer) {
            return ((SCGPUImageRenderer)r).isInitialized();
        }

        return true;
    }

    /**
     * Sets the filter on the renderer, builds its tuner and refreshes the subtitles. The tuner is
     * shown only when the pref is on and a tuner exists; because onShowFilterTuner stores the
     * value it gets, choosing a filter without a tuner writes false into the pref.
     */
    protected void setFilter(GPUImageFilter filter) {
        Ln.d("tmp", "ActivityCamera.switchFilterTo() - filter: %s (%d)", filter, System.identityHashCode(filter));
        _filter = filter;
        _gpuImage.setFilter(filter);

        _filterTuner = onCreateFilterTuner(_filter);
        onUpdateSettingsTexts();
        onShowFilterTuner(_pref.getShowFilterTuner() && _filterTuner != null);
    }

    /**
     * Affects only tuners created after the change; the current _filterTuner stays as it is.
     */
    public void setFilterTunerFactory(SCFilterTunerFactory tunerFactory) {
        _filterTunerFactory = tunerFactory;
    }

    /**
     * Needs _pref and a built _gpuImage; it updates the activity's size fields, the prefs and the
     * renderer's input size together.
     */
    public void setRendererSize(int width, int height) {
        _width  = width;
        _height = height;
        _pref.setWidth(_width);
        _pref.setHeight(_height);
        _gpuImage.getRenderer().setInputSize(_width, _height);
    }

    /**
     * Every state change refreshes the buttons.
     */
    public void setState(State state) {
        Ln.d("tmp", "ActivityCamera.setState() - state: %s", state);
        _state = state;
        updateButtonStates();
    }

    /**
     * Ignores the tap while the button animation runs or the renderer is not ready. Otherwise it
     * asks the renderer to toggle recording into _filename and reads back the outcome: recording
     * locks the orientation and enters Recording, and stopping unlocks it and enters Confirm. It
     * then animates the button and starts or stops the duration timer.
     */
    protected void toggleStartStopRecording() {
        if(_btnRecordAnimActive) {
            Ln.w("tmp", "* * * Warning: SCVideoRecordActivity.toggleStartStopRecording() - record animation running");
            return;
        }

        if (!isRendererInitialized()) {
            Ln.w("tmp", "* * * Warning: SCVideoRecordActivity.toggleStartStopRecording() - rendere is not initialized, yet!");
            return;
        }

        _gpuImage.getRenderer().toggleStartStopRecording(_filename);
        boolean rec = isRecording();
        if (rec) {
            lockOrientation();
            setState(State.Recording);
        } else {
            unlockOrientation();
            setState(State.Confirm);
        }
        updateButtonStates();
        startRecordButtonAnimation();
        if (rec) {
            onRecordStarted();
        } else {
            onRecordStopped();
        }

    }

}
