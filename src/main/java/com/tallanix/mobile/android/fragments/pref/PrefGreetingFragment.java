/*
 * Lets the user pick a greeting mode (default, off or custom) for one phone line, record and play
 * back a custom audio greeting, set a divert time, and store the result in the profile.
 * onCreateView binds the views, subscribes to profile events and runs init, which loads the line's
 * NumberData from the fragment arguments, builds the existing Greeting from the profile, and fills
 * the divert picker and the option group. syncGreeting then points the recorder at the cached
 * greeting file named by _mediaKey, or queues a background download of that file. Recording writes
 * to a temporary cache file, and stopping a recording switches to a fresh _mediaKey and sets
 * _isNewRecord. Saving uploads the file under that key when it is new, writes the Greeting to the
 * profile, and copies the temporary file to the cached media path.
 */
package com.tallanix.mobile.android.fragments.pref;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.FileUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.viewbinder.SCViewBinder;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnCheckedChange;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindView;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.data.profile.Greeting;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.ui.custom.DeepRadioGroup;
import com.tallanix.mobile.android.ui.custom.HorizontalNumberPicker;
import com.tallanix.mobile.android.util.AudioRecorderWrapper;
import com.tallanix.mobile.android.util.Timespan;
import com.tallanix.mobile.android.util.ViewUtil;

import java.io.File;
import java.util.UUID;

public class PrefGreetingFragment extends Fragment {

	// PRIVATE
	private AudioRecorderWrapper _recorder = new AudioRecorderWrapper();
	/**
	 * Holds the named background tasks (sync, upload, profile update), so onDestroy can cancel all
	 * of them at once.
	 */
	private AsyncTaskHandler _taskHandler = new AsyncTaskHandler();
	private String _mediaKey = generateNewMediaKey();
	/**
	 * Makes onProfileUpdate re-run init only for the first profile event; later events are logged
	 * and ignored.
	 */
	private boolean _profileUpdateHandled = false;
	/**
	 * Set to true only when a recording is stopped. It decides whether saving uploads the file or
	 * only updates the profile.
	 */
	private boolean _isNewRecord = false;
	private NumberData _data;
	private Greeting _existingGreeting;
	/**
	 * Line id read from the fragment arguments in initNumberData; it is the primary key passed to
	 * NumberData.dao().queryForId.
	 */
	private int _lineid;
	
	
	// CONST
	private final static String FILE_GREETING = "com.tallanix.tmp_greeting.wav";
	
	// UI
    @SCBindView(R.id.app_greeting_btn_play)
    private View _btnPlay;
    
    @SCBindView(R.id.app_greeting_btn_stop)
    private View _btnStop;
    
    @SCBindView(R.id.app_greeting_btn_record)
    private View _btnRecord;
    
    @SCBindView(R.id.app_greeting_btn_save)
    private View _btnSave;
    
    @SCBindView(R.id.app_greeting_txt_progress)
    private TextView _txtProgress;
    
    @SCBindView(R.id.app_greeting_txt_duration)
    private TextView _txtDuration;
    
    @SCBindView(R.id.app_greeting_progress_play)
    private ProgressBar _progressPlay;

    @SCBindView(R.id.app_greeting_group_options)
    private DeepRadioGroup _groupOptions;
    
    @SCBindView(R.id.app_greeting_container_controls)
    private View _containerControls;
    
    @SCBindView(R.id.app_greeting_pick_diverttime)
    private HorizontalNumberPicker _pickDivertTime;
    
    // FACTORY
    public static PrefGreetingFragment create(Bundle b) {
    	// The bundle must carry a non-negative int under the LINEID key, or initNumberData throws
    	// when the view is created.
    	PrefGreetingFragment fragment = new PrefGreetingFragment();
    	fragment.setArguments(b);
    	return fragment;
    }
    
    private static String generateNewMediaKey() {
    	// Dashes are stripped from the UUID, giving "greeting-" plus 32 hex digits plus ".wav".
    	// initExistingGreeting depends on the "greeting-" part to recognise keys made here.
    	String key = "greeting-" + UUID.randomUUID().toString().replace("-",  "") + ".wav";
    	Ln.d("c2app", "PrefGreetingFragment.generateNewMediaKey() - new key: %s", key);
    	return key;
    }
    
    // PUBLIC
    public String getTempFilePath() {
    	// Needs an attached activity. The recorder writes here, getGreetingFileToSave prefers this
    	// file, updateProfile copies it, and onDestroy deletes it.
    	return getActivity().getCacheDir().getAbsoluteFile() + "/"+FILE_GREETING;
    }

    

    // ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ *
    // LIFECYCLE EVENTS
    // ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ *
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    /**
     * _data must be loaded first, because initExistingGreeting reads _data.getNumber().
     */
    private void init() {
    	initNumberData();
    	onUpdateGreeting();
    }
   
    private void onUpdateGreeting() {
    	// The existing greeting is read first, since initDivertTime and initGreetingState both
    	// depend on _existingGreeting.
    	initExistingGreeting();
    	initDivertTime();
    	initGreetingState();
    }
    
    private void initGreetingState() {
    	
    	// With no greeting stored for this number, the screen starts on the default option.
    	if (_existingGreeting == null) {
    		_groupOptions.setChecked(R.id.app_greeting_cb_default);
    		return;
    	}
    		
    	switch (_existingGreeting.getState()) {
			case Custom:
				_groupOptions.setChecked(R.id.app_greeting_cb_custom);
				break;
			
			case Off:
				_groupOptions.setChecked(R.id.app_greeting_cb_off);
				break;
			
			case Default:
			// Any state not listed also maps to the default option.
			default:
				_groupOptions.setChecked(R.id.app_greeting_cb_default);
				break;
		}
    }
    
    private void initDivertTime() {
    	// Without an existing greeting, the picker keeps whatever value it already has.
    	if (_existingGreeting == null)
    		return;
    	
    	Ln.d("c2app", "PrefGreetingFragment.initDivertTime() - divertTime: %d", _existingGreeting.getDivertTime());
    	_pickDivertTime.setValue(_existingGreeting.getDivertTime());
    }
    
    private void initExistingGreeting() {
    	_existingGreeting = Greeting.create(SCProfileHandler.instance().getProfile(), _data.getNumber());
    	Ln.d("c2app", "PrefGreetingFragment.initExistingGreeting() - number: %s, existingGreeting: %s", _data, _existingGreeting);
    	// Only keys containing "greeting-" are adopted, through SCRichMessagingManager.extractKey.
    	// Any other stored key leaves the generated _mediaKey in place, so that greeting is looked
    	// up under a fresh name.
    	if (_existingGreeting != null && _existingGreeting.getKey() != null && _existingGreeting.getKey().contains("greeting-"))
    		_mediaKey = SCRichMessagingManager.extractKey(_existingGreeting.getKey());
    }
    
    private void initNumberData() {
        // The default of -1 makes a missing argument fail the check below.
        _lineid = getArguments().getInt("com.tallanix.mobile.android.EnterEmail.LINEID", -1);
        if (_lineid < 0)
        	throw new IllegalArgumentException("line id not found: " + _lineid);

        // Query exceptions are only printed. The null check that follows turns any failure into a
        // RuntimeException.
        try {
        	_data = NumberData.dao().queryForId(_lineid);
        	Ln.d("tallanix", "PrefGreetingFragment.onCreate() - data: %s", _data);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        
        if (_data == null)
        	throw new RuntimeException("Unable to query NumberData with id: " + _lineid);
    }

    @Override
    public void onDestroy() {
    	
    	// Unsubscribes first, so no profile event reaches a fragment that is being torn down.
    	SCCoreFacade.instance().unsubscribe(this);
    	
    	// Cancels pending tasks before the recorder is stopped and the temporary file is deleted.
    	_taskHandler.cancelAll();
    	
    	if (_recorder != null) {
    		_recorder.stop();
    	}
    	
    	// delete temp file
    	try {
	    	// Any exception here, including one from getActivity inside getTempFilePath, is
	    	// printed, so super.onDestroy still runs.
	    	File file = new File(getTempFilePath());
			Ln.d("c2app", "PrefGreetingFragment.onDestroy() - deleting file: %s (exists: %b)", file, file.exists());
	    	if (file.exists() && file.isFile())
	    		file.delete();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.app_edit_greeting, container, false);
    	// Binding must happen before init, which uses _groupOptions and _pickDivertTime.
    	new SCViewBinder().bind(v,  this);
   
    	// Subscribes before requesting the update, so the resulting SCProfileUpdateEvent reaches
    	// onProfileUpdate on the main thread.
    	SCCoreFacade.instance().subscribe(this);
    	SCCoreFacade.instance().updateProfile();
    	
    	// Runs with the profile as currently loaded. The first profile event runs init,
    	// updateButtons and syncGreeting once more.
    	init();
    	updateButtons();
    	syncGreeting();
    	
    	return v;
    }
    
    @SCEventCallback(threadMode=SCThreadMode.MainThread)
    private void onProfileUpdate(SCProfileUpdateEvent evt) {
    	Ln.d("c2app", "PrefGreetingFragment.onProfileUpdate() - evt: %s", evt);    	
    	// The flag is set after the check, so only the first event repeats the setup.
    	if (!_profileUpdateHandled) {
    		init();
    		updateButtons();
    		syncGreeting();
    	}
    	_profileUpdateHandled = true;
    }
    
	// PRIVATE
    private boolean syncGreeting() {

    	// Returns false when the cached file is already present and used directly, and true when a
    	// download task has been queued.
    	if(doesGreetingFileExist()) {
    		String file = getGreetingFilePath();
    		Ln.d("c2app", "PrefGreetingFragment.downloadGreeting() - greeting file already exist: %s", file);
    		// Points the recorder at the cached file, so play and the duration label work without
    		// recording first.
    		_recorder.setFilename(getActivity(), file);
    		updateFileDuration();
    		return false;
    	}    	
    	
    	_taskHandler.add(
    			"synchronizeGreeting",
    			new SimpleAsyncTask<Boolean>(getActivity(), 0, null) {
    				
    				String _file;
    				
					@Override
					protected Boolean doInBackground(Void... params) {
						
						Ln.d("c2app", "PrefGreetingFragment.syncGreeting() - downloading key: %s", getMediaUrl());
						
						IDownloadListener callback = new IDownloadListener() {
							
							@Override
							public void onDownloadStatus(String key, String uri,
									SCDownloadState status, SCDownloadType downloadType,
									Object... args) {
								Ln.d("c2app", "PrefGreetingFragment.syncGreeting() - status -- key: %s, uri: %s, status: %s", key, uri, status);								
							}
							
							@Override
							public void onDownloadProgress(String key, int percent, SCDownloadType downloadType) {
								Ln.d("c2app", "PrefGreetingFragment.syncGreeting() - progress -- key: %s, progress: %d", key, percent);
								// The dialog may be absent, so progress is only pushed when one
								// exists.
								ProgressDialog dialog = getProgressDialog();
								if (dialog != null)
									dialog.setProgress(percent);
							}
						};
						_file = getGreetingFilePath();
						
						// The task result is true when startDownload returns a non-null value.
						return SCDownloadManager.instance().startDownload(getMediaUrl(), _file, SCDownloadType.File, callback, false, null) != null;
					}
					
					@Override
					protected void onSuccess(Boolean result) {
						Ln.d("c2app", "PrefGreetingFragment.downloadGreeting() - success");
						// Writes the profile back with no message and without leaving. The sanity
						// check stores Default instead of Custom if the greeting file is still not
						// on disk.
						updateProfile(false, false, true);
						_recorder.setFilename(getActivity(), _file);
						updateFileDuration();
					}
				}
    			).setProgressText(getString(R.string.app_greeting_msg_sync)).execute();
    	
    	return true;
    }
    
    private void updateFileDuration() {
    	Timespan length = _recorder.getDuration(getActivity());
    	setText(_txtDuration, length.toString(false, false));
    }
    
    private String getGreetingFilePath() {
    	
    	// May return null; doesGreetingFileExist treats null as no file.
    	return SCMediaFacade.instance().getMediaPath(SCDownloadType.File, _mediaKey);
    }
    
    private boolean doesGreetingFileExist_bak() {
    	String url = SCRichMessagingManager.instance().generateMediaLink(_mediaKey);
    	Ln.d("c2app", "PrefGreetingFragment.doesGreetingFileExist() - url: %s", url);
    	return false;
    }
    
    private boolean doesGreetingFileExist() {
    	String file = getGreetingFilePath();
    	// A null media path counts as a missing file rather than raising an error.
    	if (file == null) {
        	Ln.d("c2app", "PrefGreetingFragment.doesGreetingFileExist() - unable to create media path for file: %s", _mediaKey);
        	return false;
    	}
    	File f = new File(getGreetingFilePath());
    	// A directory at the path does not count as an existing greeting.
    	boolean result = f.exists() && f.isFile();
    	Ln.d("c2app", "PrefGreetingFragment.doesGreetingFileExist() - fileExists: %b (%s)", f.exists(), file);
    	return result;
    }
    
    @SCBindOnClick(R.id.app_greeting_btn_play)
    private void onPlayClicked(View v) {
    	Ln.d("c2app", "PrefGreetingFragment.onPlayClicked()");
    	// The listener converts progress to a percentage. For example, 1500 of 6000 gives 25. When
    	// maxProgress is 0, the double division yields NaN (cast to 0) or Infinity (cast to
    	// Integer.MAX_VALUE).
    	_recorder.startPlaying(new AudioRecorderWrapper.ProgressListener() {
			
			@Override
			public void onProgress(AudioRecorderWrapper.State state, long progress, long maxProgress) {
		    	Ln.d("c2app", "PrefGreetingFragment.onProgress(play) - progress: %d/%d(%s)", progress, maxProgress, state);
		    	int percent = (int)(((double)progress / (double)maxProgress) * 100.0D);
				setProgress(_progressPlay, _txtProgress, progress, percent);
				// Idle means playback has ended, so the buttons are restored to record mode.
				if (state == AudioRecorderWrapper.State.Idle)
					updateButtons();
			}
		});
    	// Called right after starting, so the stop button replaces record at once.
    	updateButtons();
    }
    
    // stop play/recording
    @SCBindOnClick(R.id.app_greeting_btn_stop)
    private void onStopClicked(View v) {
    	Ln.d("c2app", "PrefGreetingFragment.onStopClicked() - state: %s", _recorder.getState());
    	// Any state other than Playing, including Idle, goes down the recording branch and rotates
    	// the media key.
    	if (_recorder.getState() == AudioRecorderWrapper.State.Playing) {
    		_recorder.stopPlaying();
    	}
    	else {
    		_recorder.stopRecording();
    		// A fresh key gives the new recording its own name for upload and for the profile URL,
    		// separate from the key of the previously stored greeting.
    		_mediaKey = generateNewMediaKey();
    		_isNewRecord = true;
    	}
    	updateButtons();
    	updateFileDuration();
		// Resets the progress bar and elapsed-time text to zero.
		setProgress(_progressPlay, _txtProgress, 0, 0);
    }
    
    @SCBindOnClick(R.id.app_greeting_btn_record)
    private void onRecordClicked(View v) {
    	Ln.d("c2app", "PrefGreetingFragment.onRecordClicked()");
    	// Recording goes to the temporary cache file. The Stopped state is routed through
    	// onStopClicked on the UI thread, where it takes the recording branch because the state is
    	// not Playing.
    	_recorder.startRecording(getTempFilePath(), new AudioRecorderWrapper.ProgressListener() {
			
			@Override
			public void onProgress(AudioRecorderWrapper.State state, long progress, long maxProgress) {
		    	Ln.d("c2app", "PrefGreetingFragment.onProgress(record) - progress: %d/%d (%s)", progress, maxProgress, state);
		    	
		    	switch (state) {
					case Stopped:
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onStopClicked(null);								
							}
						});
		    			break;
		    			
					
					case Recording:
				    	// Same percentage formula as playback. The duration label here is set from
				    	// maxProgress instead of the file length.
				    	int percent = (int)(((double)progress / (double)maxProgress) * 100.0D);
						setProgress(_progressPlay, _txtProgress, progress, percent);
						Timespan length = new Timespan(maxProgress);
						setText(_txtDuration, length.toString(false, false));
						break;
						
					default:
			    		Ln.w("c2app", "* * * Warning: PrefGreetingFragment.onProgress() - illegal state: %s", state);
						break;
				}
			}
		});
    	updateButtons();
    }

    // Disable the controls when <default> is selected
    @SCBindOnCheckedChange(R.id.app_greeting_cb_default)
    private void onDefaultCheckChanged(CompoundButton btn, boolean isChecked) {
    	Ln.d("c2app", "PrefGreetingFragment.onDefaultCheckChanged() - isChecked: %b", isChecked);
    	// Unchecking does nothing; the handler of the newly checked option sets the controls'
    	// enabled state.
    	if (isChecked)
    		ViewUtil.enableAll(_containerControls, false);
    }
    
    // Disable the controls when <off> is selected
    @SCBindOnCheckedChange(R.id.app_greeting_cb_off)
    private void onOffCheckChanged(CompoundButton btn, boolean isChecked) {
    	Ln.d("c2app", "PrefGreetingFragment.onOffCheckChanged() - isChecked: %b", isChecked);
    	if (isChecked)
    		ViewUtil.enableAll(_containerControls, false);
    }
    
    // Stop the recorder; enable the controls when <custom> is selected
    @SCBindOnCheckedChange(R.id.app_greeting_cb_custom)
    private void onCustomCheckChanged(CompoundButton btn, boolean isChecked) {
    	Ln.d("c2app", "PrefGreetingFragment.onCustomCheckChanged() - isChecked: %b", isChecked);
    	// The recorder is stopped on both check and uncheck, so leaving the custom option also
    	// halts any playback or recording.
    	_recorder.stop();
    	updateButtons();
    	if (isChecked)
    		ViewUtil.enableAll(_containerControls, true);
    }
    
    private boolean isCustomOptionChecked() {
    	return _groupOptions.getCheckedId() == R.id.app_greeting_cb_custom;
    }
    
    /**
     * A fresh recording in the temporary file takes priority over the cached greeting. Returns
     * null when neither exists.
     */
    private File getGreetingFileToSave() {
    	File file = null;
    	
    	String tmpFilepath = getTempFilePath();
    	File tmpFile = new File(tmpFilepath);
    	Ln.d("c2app", "PrefGreetingFragment.getGreetingFileToSave() - tmpFile: %s", tmpFilepath);
    	if (tmpFile.exists() && tmpFile.isFile()) {
    		Ln.d("c2app", "PrefGreetingFragment.getGreetingFileToSave() - return tmp (recorded) file.");
    		file = tmpFile;
    	}
    	else if (doesGreetingFileExist()) {
    		File f = new File(getGreetingFilePath());
    		Ln.d("c2app", "PrefGreetingFragment.getGreetingFileToSave() - using existing greeting file: %s", f);
    		file = f;
    	}
    	
    	return file;
    }
    
    @SCBindOnClick(R.id.app_greeting_btn_save)
    private void onSaveClicked(View v) {
    	
    	Ln.d("c2app", "PrefGreetingFragment.onSaveClicked()");
    	
    	File file = getGreetingFileToSave();
    	Ln.d("c2app", "PrefGreetingFragment.onSaveClicked() - file: %s", file);
    	// Covers the null result and a file removed since it was chosen.
    	if (file == null || !file.exists() || !file.isFile()) { 
    		Ln.w("c2app", "* * * Warning: PrefGreetingFragment.onSaveClicked() - invalid file: %s", file);
    		return;
    	}
    	
    	
    	_taskHandler.add(
    		"uploadFile", 
    		new SimpleAsyncTask<Boolean>(getActivity(), 0, null) {
    			@Override
    			protected Boolean doInBackground(Void... params) {
    				// Reads _mediaKey when the background task runs, not when save was clicked.
    				String key = _mediaKey;
    				Ln.d("c2app", "PrefGreetingFragment.doInBackground() - isNewRecord: %s, uploading key: %s", _isNewRecord, key);
    				
    				// With no new recording, the upload is skipped and true is returned, so
    				// onSuccess still writes the profile.
    				if (!_isNewRecord) {
    					Ln.d("c2app", "PrefGreetingFragment.doInBackground() - new new record to upload -> just update the profile.");
    					return true;
    				}
    				
    				IDownloadListener callback = new IDownloadListener() {
						
						@Override
						public void onDownloadStatus(String key, String uri, SCDownloadState state, SCDownloadType downloadType, Object... args) {
							Ln.d("c2app", "PrefGreetingFragment.onDownloadStatus() - key: %s, uri: %s, status: %s", key, uri, state);								
						}
						
						@Override
						public void onDownloadProgress(String key, int percent, SCDownloadType downloadType) {
							Ln.d("c2app", "PrefGreetingFragment.onDownloadProgress() - key: %s, progress: %d", key, percent);								
							ProgressDialog dialog = getProgressDialog();
							if (dialog != null)
								dialog.setProgress(percent);
						}
					};
    				
    				String f = file.getAbsolutePath();
    				// The task result is the boolean returned by SCCoreFacade.uploadFile for this
    				// key and path.
    				return SCCoreFacade.instance().uploadFile(key, f, AwsBucket.File, callback, false);
    				
    			}
    			
    			@Override
    			protected void onSuccess(Boolean result) {
    				Ln.d("c2app", "PrefGreetingFragment.onSuccess()");
    				// After saving, shows the success message and finishes the activity. No sanity
    				// check is applied, so Custom is stored as chosen.
    				updateProfile(true, true, false);
    			};
    		}
    	).setProgressText(getString(R.string.app_greeting_msg_uploading)).execute();
    }

    private String getMediaUrl() {
    	return "file://" + _mediaKey;
    }
    
    private void updateProfile(boolean showSuccessMessage, final boolean exitOnSuccess, boolean stateSanityCheck) {
    	
    	// Picker value, URL and state are read on the calling thread, before the background task
    	// starts.
    	int divertTime = _pickDivertTime.getValue();
    	String mediaUrl = getMediaUrl();
    	Greeting.State state = getState(stateSanityCheck);
    	Ln.d("lc2app", "PrefGreetingFragment.updateProfile() - state: %s", state);
    	

    	// Final so the anonymous task can save it from doInBackground.
    	final Greeting greeting = new Greeting(_data.getNumber(), mediaUrl, divertTime, state);
    	Ln.d("c2app", "PrefGreetingFragment.updateProfile() - greeting: %s", greeting);
    	
    	// A message text is passed to SimpleAsyncTask only when showSuccessMessage is true.
    	String successMessage = showSuccessMessage
    			? getString(R.string.app_greeting_msg_update_success)
    			: null;
    	
    	_taskHandler.add(
    			"updateProfile", 
    			new SimpleAsyncTask<Boolean>(getActivity(), 0, successMessage) {
					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// Any exception from saving is printed and reported as false.
							return greeting.save(SCCoreFacade.instance().getProfile());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						return false;
					}
					
					@Override
					protected void onSuccess(Boolean result) {
						String source = getTempFilePath();
						String destination = getGreetingFilePath();
						Ln.d("c2app", "PrefGreetingFragment.onSuccess() - copy %s -> %s", source, destination);
    					// Copies the temporary recording into the cached path for the current key,
    					// so a later syncGreeting finds it locally instead of downloading it.
    					FileUtil.copyFile(getActivity(), new File(source), new File(destination));
						// Only the save path passes exitOnSuccess as true; the sync path stays on
						// the screen.
						if (exitOnSuccess)
							getActivity().finish();
					}
					
					
				}
    		).setProgressText(getString(R.string.app_greeting_msg_update_profile)).execute();
    }
    
    /**
     * Maps the checked option to a Greeting.State. For example, with custom checked,
     * stateSanityCheck true and no cached file, the result is Default.
     */
    private Greeting.State getState(boolean stateSanityCheck) {
    	Ln.d("c2app", "PrefGreetingFragment.getState() - off: %d, custom: %d, default: %d, stateSanityCheck: %b", R.id.app_greeting_cb_off, R.id.app_greeting_cb_custom, R.id.app_greeting_cb_default, stateSanityCheck);
    	
    	int checkedId = _groupOptions.getCheckedId();
    	Ln.d("c2app", "PrefGreetingFragment.getState() - checked: %d, off: %d, custom: %d, default: %d", checkedId, R.id.app_greeting_cb_off, R.id.app_greeting_cb_custom, R.id.app_greeting_cb_default);
    	
    	// An unchecked group, or any unknown id, falls through to Default.
    	Greeting.State result = Greeting.State.Default;
    	switch (checkedId) {
			case R.id.app_greeting_cb_custom:
				result = Greeting.State.Custom;
				if (stateSanityCheck) {
		        	boolean fileExists = doesGreetingFileExist();
		        	Ln.d("c2app", "PrefGreetingFragment.updateProfile() - greeting file exists: %b", fileExists);
		        	if (!fileExists)
		        		result = Greeting.State.Default;
				}
				break;
			case R.id.app_greeting_cb_off:
				result = Greeting.State.Off;
				break;
			case R.id.app_greeting_cb_default:
			default:
				result = Greeting.State.Default;
				break;
		}
    	
    	
    	Ln.d("c2app", "PrefGreetingFragment.getState() - state: %s", result);
    	return result;
    }

    private void updateButtons() {
    	
    	// States other than Recording, Playing and Idle leave the buttons as they are.
    	switch (_recorder.getState()) {
			case Recording:
				_btnRecord.setVisibility(View.GONE);
				_btnStop.setVisibility(View.VISIBLE);
				// While recording, both play and save are disabled, so the temporary file is not
				// read while it is being written.
				_btnPlay.setEnabled(false);
				_btnSave.setEnabled(false);
				break;
	
			case Playing:
				_btnRecord.setVisibility(View.GONE);
				_btnStop.setVisibility(View.VISIBLE);
				// While playing, save is disabled but play stays enabled.
				_btnPlay.setEnabled(true);
				_btnSave.setEnabled(false);
				break;
				
			case Idle:
				_btnRecord.setVisibility(View.VISIBLE);
				_btnStop.setVisibility(View.GONE);
				_btnPlay.setEnabled(true);
				_btnSave.setEnabled(true);
				break;
		}
    	
    }
    
    private void setText(final TextView view, final String text) {
    	// Posts to the UI thread, so recorder and download callbacks can call it from any thread.
    	getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				view.setText(text);
				
			}
		});
    }
    
    private void setProgress(final ProgressBar progressBar, final TextView txtTime, final long progress, final int percent) {
    	Ln.d("c2app", "PrefGreetingFragment.setProgress() - progress: %d, percent: %d", progress, percent);
    	// The nested setText posts another runnable, so the time text updates one step after the
    	// progress bar.
    	getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		    	Timespan time = new Timespan(progress);
		    	setText(txtTime, time.toString(false,  false));
		    	progressBar.setProgress(percent);
				
			}
		});
    }
    
}
