/*
 * Supplies device-dependent video defaults and adapts encoder quality during a call. The defaults
 * are resolution pixel budgets, frame-rate caps, local and remote size limits and codec thread
 * counts, chosen from CpuCapability level, device model, screen size and ARMv7 support. Runtime
 * adaptation goes to the nested QualityAdapter. It pairs local and remote status reports in
 * arrival order and smooths frame rates and VStatRatio. It then chooses one bitrate or resolution
 * step and applies it to VideoQuality on a new thread, posting EventBus events. Nothing is adapted
 * until initVideoQuality supplies a resolution list, and reset discards all adaptive state.
 */
package com.belmevia.sdk.pub.video;

import android.content.Context;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.CpuUsage;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.device.CpuCapability;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.ResolutionScaler;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCVideoBitrateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoFramerateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoMaxQuantizerEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoResolutionEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SCVideoQualityHandler implements IVideoQualityHandler {
	/**
	 * Cached default index for group calls; -1 means not yet computed, so the first
	 * getGroupCallResolutionIdx call fills it and later calls reuse it.
	 */
	private int _defaultGroupCallResolutionIdx = -1;
	private int _defaultResolutionIdx = -1;
	/**
	 * Holds every piece of adaptive state (queues, counters, VideoQuality); reset replaces it with
	 * a fresh, uninitialized adapter.
	 */
	private QualityAdapter _qualityAdapter = new QualityAdapter();
	
	/**
	 * Computed once and cached, so later changes to the camera's supported list or the CPU level
	 * are not picked up until a new handler exists.
	 */
	private synchronized int getSingleCallResolutionIdx(Context ctx) {
		Ln.d("fc_globalcam", "SCVideoQualityHandler.getSingleCallResolutionIdx() - _defaultResolutionIdx: %d", _defaultResolutionIdx);
		if (_defaultResolutionIdx >= 0) {
			return _defaultResolutionIdx;
		}
		final SCResolutionList resolutions = GlobalCam.getInstance().getSupportedResolutions();
		// Passes the single-call pixel budget from getPreferredResolution (for example 307200 on a
		// level-2 device) to the supported list's getMaxResolutionIdx to obtain the index.
		_defaultResolutionIdx = resolutions.getMaxResolutionIdx(getPreferredResolution(ctx, false));
		Ln.e("fc_globalcalm", "GlobalCam.getSingleCallResolutionIdx() - resolution idx: %d, resolutions: %s", _defaultResolutionIdx, resolutions);
		
		return _defaultResolutionIdx;
	}

	@Override
	public void activate(boolean enabled){
		_qualityAdapter.activate(enabled);
	}
	
	@Override
	public void forceDisabled(boolean disable) {
		_qualityAdapter.setForceDisabled(disable);
	}
	
	@Override
	public synchronized int getDefaultResolutionIdx(Context ctx, boolean groupCall) {
		Ln.d("fc_globalcam","SCVideoQualityHandler.getDefaultResolutionIdx()");
		// Both branches are synchronized and cache their own index, so group and single-call
		// defaults are resolved independently.
		return groupCall ? getGroupCallResolutionIdx(ctx) : getSingleCallResolutionIdx(ctx);
	}
	
	protected synchronized int getGroupCallResolutionIdx(Context ctx) {
		Ln.d("fc_globalcam","SCVideoQualityHandler.getGroupCallResolutionIdx()");
		if (_defaultGroupCallResolutionIdx >= 0) {
			return _defaultGroupCallResolutionIdx;
		}
		// Same lazy caching as the single-call path, but it uses the group-call pixel budget.
		_defaultGroupCallResolutionIdx = GlobalCam.getInstance().getSupportedResolutions().getMaxResolutionIdx(getPreferredResolution(ctx, true));
		return _defaultGroupCallResolutionIdx;
	}
	
	@Override
	public SCResolutionList getInitializedResolutions() {
		return _qualityAdapter.getResolutions();
	}

	@Override
	public int getMaxFrameRate(Context ctx) {
		// The cap is 20 fps on devices at CPU level 2 or above and 8 fps otherwise;
		// initVideoQuality passes this value to VideoQuality.
		return CpuCapability.isLevelAtLeast2() ? 20 : 8;
	}

	@Override
	public SCResolution getMaxLocalResolution(Context ctx) {
		return new SCResolution(640, 480);
	}

	@Override
	public SCResolution getMaxRemoteResolution(Context ctx) {
		// Checks run in order: this exact manufacturer/model pair first, then extra-large screens,
		// then non-ARMv7 CPUs, and last the CPU level; the first match decides.
		if ("samsung".equals(DeviceExtra.getManufacturer()) 
				&& "Galaxy Nexus".equals(DeviceExtra.getDeviceModel())) {
			return new SCResolution(320, 240);
		}
		if (DeviceExtra.isXLargeScreen(ctx)) {
			return CpuCapability.isLevelAtLeast2() ? new SCResolution(640, 480) : new SCResolution(320,240);	
		}
		// Any non-ARMv7 device that is not an extra-large screen is limited to 320x240, whatever
		// its CPU level.
		if (!NativeCpuFeatures.instance().safeIsARMv7()) {
			return new SCResolution(320,240);
		}
		return CpuCapability.isLevelAtLeast2() ? new SCResolution(640, 480) : new SCResolution(320,240);
	}
	
	public int getPreferredGroupCallResolution(Context context) {
		// Pixel budgets: 307200 is 640x480 and 76800 is 320x240.
		return CpuCapability.isLevelAtLeast2() ? 307200 : 76800;
	}
	
	@Override
	public int getPreferredResolution(Context context, boolean groupCall) {
		return groupCall ? getPreferredGroupCallResolution(context) : getPreferredSingleCallResolution(context);
	}
	
	protected synchronized int getPreferredSingleCallResolution(Context context) {
		int maxPixel = 76800;
		if (CpuCapability.isLevelAtLeast2()) {
			// Both outcomes of the screen check are 307200, so on level-2 devices the budget is
			// 640x480 regardless of screen size.
			maxPixel = DeviceExtra.isXLargeScreen(C2CallSdk.instance().getContext()) ? 307200 : 307200;
		}
		else {
			maxPixel = 76800;
		}
		
		return maxPixel;
	}
	
	@Override
	public int getVideoDecodingThreads(Context context) {
		// Two decoding threads only above CPU level 3; encoding (below) gets two threads already
		// above level 1.
		return CpuCapability.getLevel() > 3 ? 2 : 1;
	}

	@Override
	public int getVideoEncodingThreads(Context context) {
		return CpuCapability.getLevel() > 1 ? 2 : 1;
	}

	@Override
	public void handleVideoStatus(Context ctx, IVideoMaster videoMaster, SCVideoCallStatus videoStatus) {
		// Routes by the status's own remote flag into the matching queue; a pair is processed only
		// after both queues hold an entry.
		if (videoStatus.isRemote()) {
			_qualityAdapter.handleRemoteStatus(videoMaster, videoStatus);
		}
		else {
			_qualityAdapter.handleLocalStatus(videoMaster, videoStatus);
		}
	}
	
	@Override
	public void initVideoQuality(SCResolutionList resolutions, int resolutionIdx) {
		_qualityAdapter.initVideoQuality(resolutions, resolutionIdx);
	}
	
	@Override
	public boolean isInitialized() {
		return _qualityAdapter.isInitialized();
	}
	
	@Override
	public void reset(Context ctx) {
		// Drops queues, counters and the VideoQuality, so isInitialized returns false and setters
		// do nothing until initVideoQuality runs again.
		_qualityAdapter = new QualityAdapter();
	}

	@Override
	public void setMaxQuantizer(int qnt, boolean immediate) {
		_qualityAdapter.setMaxQuantizer(qnt, immediate);
	}

	@Override
	public void setResolutionIdx(int idx, boolean reset) {
		_qualityAdapter.setResolutionIdx(idx, reset);
		
	}

	@Override
	public void setTargetBitrate(int rate, boolean immediate) {
		_qualityAdapter.setTargetBitrate(rate, immediate);

	}

	@Override
	public void setTargetFramerate(int fps, boolean immediate) {
		_qualityAdapter.setTargetFramerate(fps, immediate);
	}
	
	private static class QualityAdapter {
		/**
		 * A queue is trimmed only when it already holds more than 50 entries before an add, so it
		 * can reach 51 entries.
		 */
		private static int MAX_QUEUE_SIZE = 50;
		final private List<SCVideoCallStatus> _localVideoStatQueue = 
				Collections.synchronizedList(new LinkedList<SCVideoCallStatus>());
		final private List<SCVideoCallStatus> _remoteVideoStatQueue = 
				Collections.synchronizedList(new LinkedList<SCVideoCallStatus>());
		
		final private int _minFps = 10;
		
		/**
		 * Number of local/remote pairs consumed by process, counted even while uninitialized or
		 * inactive; the increase and decrease marks store its value at the last bitrate change.
		 */
		private long _statCount = 0;
		private long _increaseMark;
		private long _decreaseMark;
		/**
		 * Minimum count of pairs that must pass since the last increase or decrease before another
		 * is allowed; kept between 5 and 32 by raiseStepsize and lowerStepsize.
		 */
		private int _nextIncreaseStepsize = 5;
		private int _nextDecreaseStepsize = 5;
		private int _increaseBitrateCount = 0;
		private VStatRatio _statRatio = null;
		private VideoQuality _quality;
		
		private boolean _isActive = true;
		/**
		 * Smoothed sent frame rates for each side, starting from the 10 fps floor and updated per
		 * pair in updateState.
		 */
		private float _remoteFps = _minFps * 1.0f;
		private float _localFps = _minFps * 1.0f;
		/**
		 * Rises on each slow-rotation pair and falls (not below 0) on each other pair; above 20 it
		 * turns a bitrate decrease into a resolution decrease and is reset.
		 */
		private int _badFrameRateCount = 0;
		private boolean _allowResolutionIncrease = true;
		private int _resolutionDecreaseCount = 0;
		/**
		 * Remote pixel count recorded when resolution increases were disabled; -1 means none
		 * recorded, and a smaller remote resolution later re-enables increases.
		 */
		private int _maxRemoteResUntilSlow = -1;
		
		private boolean _forceDisabled = false;
		
		private enum Action {
			None,
			IncreaseBitrate, 
			DecreaseBitrate, 
			IncreaseResolution, 
			DecreaseResolution, 
			IncreaseFramerate, 
			DecreaseFramerate, 
			};
		
		public QualityAdapter() {
			this(null, -1);
		}
		
		private QualityAdapter(SCResolutionList resolutions, int resolutionIdx) {
			if (resolutions != null) {
				initVideoQuality(resolutions, resolutionIdx);
			}
		}
		
		/**
		 * Records when the decrease happened, doubles the wait before the next increase, shortens
		 * the wait before the next decrease and restarts the count toward a resolution increase;
		 * for example increase step 5→10, decrease step 5→5 (floor).
		 */
		private void decreaseBitrate() {
			_decreaseMark = _statCount;
			_nextIncreaseStepsize = raiseStepsize(_nextIncreaseStepsize);
			_nextDecreaseStepsize = lowerStepsize(_nextDecreaseStepsize);
			_increaseBitrateCount = 0;
		}
		
		/**
		 * Maps the smoothed local-to-remote fps ratio to a 0-3 level (above 0.94 → 3, above 0.85 →
		 * 2, above 0.7 → 1, else 0), then caps levels 2 and 3 by camera sharpness; for example
		 * ratio 0.9 gives 2, and sharpness 4 lowers it to 1.
		 */
		private void handleConnectionQuality(IVideoMaster master) {
			
			if(master !=null && _statRatio != null){
				
				int q = 0;
				final double ratio = _statRatio.localToRemoteFps;
				if(ratio > 0.94){
					// connection is Ok
					q = 3;
				}
				else if(ratio > 0.85){
					// connection is mid
					q = 2;
				}
				else if(ratio > 0.7){
					// connection is low
					q = 1;
				}
				
				// Levels 0 and 1 are never changed by sharpness; sharpness at or below 0.1 leaves
				// a higher level as it was.
				if (q > 1) {
					float sh = CameraSettings.getInstance().getSharpness();
					
					if (sh > 3) {					
						q = 1;
					}
					else if (sh > 0.1){
						q = 2;
					}
				}
				
				Ln.d("fc_vstat", "handleConnectionQuality() - %f / %d", ratio, q);
				master.onConnectionQuality(q);
			}
		}

		private int lowerStepsize(int stepsize) {
			// Division truncates and the result never drops below 5; repeated calls from 32 give
			// 21, 14, 9, 6, 5.
			int result = (int)(stepsize / 1.5);
			result = result < 5 ? 5 : result;
			
			return result;
		}
		
		private int raiseStepsize(int stepsize) {
			// Doubles up to a ceiling of 32; repeated calls from 5 give 10, 20, 32.
			int result = stepsize * 2;
			result = result > 32 ? 32 : result;
			return result;
		}
		
		private void handleFrameRate() {
			// When local smoothed fps exceeds remote by more than 5, the target becomes remote+6
			// (local 20, remote 12 → 18); otherwise it is set to 15. It runs on every updateState
			// call, on the caller's thread.
			if (_localFps - _remoteFps > 5) {
				Ln.d("fc_vstat", "****** FPS force: %d", ((int)_remoteFps) + 6);
				_quality.setFramerate(((int)_remoteFps) + 6, true);
			}
			else {
				_quality.setFramerate(15, true);
			}
		}
		
		private void increaseBitrate() {
			_increaseMark = _statCount;
			_nextDecreaseStepsize = raiseStepsize(_nextDecreaseStepsize);
			_nextIncreaseStepsize = lowerStepsize(_nextIncreaseStepsize);
			_increaseBitrateCount ++;
		}
		
		private boolean isDecreasingAllowed(boolean immediate) {
			// Allowed once more pairs than the current step size have passed since the last
			// decrease; for example mark 40 and step 5 allow it from count 46.
			return (_statCount - _decreaseMark) > _nextDecreaseStepsize;
		}
		
		private boolean isIncreasingAllowed() {
			boolean result =  (_statCount - _increaseMark) > _nextIncreaseStepsize;
			// Increases also require camera sharpness below 0.01, so any noticeable sharpness
			// value blocks every bitrate and resolution increase.
			result = result && CameraSettings.getInstance().getSharpness() < 0.01;
			return result;
		}
		
		private boolean isRemoteSlow() {
			// Uses the smoothed remote sent fps, not the latest sample.
			return _remoteFps < 7;
		}
		
		private void log(String text) {
			Ln.d("fc_vstat", text); 
		}
		
		private void updateStatRatio(SCVideoCallStatus localVideoCallStatus, SCVideoCallStatus remoteVideoCallStatus) {
			// The first pair creates the ratio object; every later pair blends into it.
			if (_statRatio == null) {
				_statRatio = new VStatRatio(localVideoCallStatus, remoteVideoCallStatus);
			}
			else {
				_statRatio.update(localVideoCallStatus, remoteVideoCallStatus);
			}
		}
		
		/**
		 * Returns None if either status is null; otherwise it updates smoothing, applies the frame
		 * rate, and returns exactly one action from the first branch that matches, in this order:
		 * slow rotation score, slow remote, increase, fps drop, device busy.
		 */
		private Action updateState(SCVideoCallStatus localVideoCallStatus, SCVideoCallStatus remoteVideoCallStatus) {
			if (remoteVideoCallStatus == null || localVideoCallStatus == null) {
				return Action.None;
			}
			
			updateStatRatio(localVideoCallStatus, remoteVideoCallStatus);
			
			// Exponential smoothing with about 80% old and 20% new; for example _remoteFps 10 and
			// a sample of 20 give 8 + 4 = 12.
			_remoteFps = _remoteFps * 0.80f + remoteVideoCallStatus.getSentFps() * 0.19999999f; 
			_localFps = _localFps * 0.80f + localVideoCallStatus.getSentFps() * 0.19999999f; 
			
			Ln.d("fc_vstat", "Update - fpsRatio: %f, drRatio: %f; incMark/stepsize: %d/%d; decMark/stepsize: %d/%d; remoteFPS: %f; incCount: %d", 
					_statRatio.localToRemoteFps,
					_statRatio.localToRemoteDatarate,
					_increaseMark,
					_nextIncreaseStepsize,
					_decreaseMark,
					_nextDecreaseStepsize,
					_remoteFps,
					_increaseBitrateCount);
			
			handleFrameRate();
			
			// The device counts as busy when the smoothed fps ratio is below 0.65 or sharpness
			// exceeds 0.5; a busy device blocks increases and can trigger a decrease.
			boolean isDeviceBusy = false;
			
			// Check if frame rate is dropping
			if (_statRatio.localToRemoteFps < 0.65 || CameraSettings.getInstance().getSharpness() > 0.5) {
				isDeviceBusy = true;
			}
			
			Ln.d("fc_tmp", "CpuStat: %s", 
					CpuUsage.getInstance().toString());
							
			// Buckets camera rotation into a score: above 35 → 0, above 30 → 1, above 25 → 2, else
			// 3; for example 32 gives 1, so the -1 start value never survives.
			float scoreAngle = CameraSettings.getInstance().getRotation();			
			int score = -1;		
			if (scoreAngle > 35) {
				score = 0;					
			}
			else if (scoreAngle > 30) {
				score = 1;
			}
			else if (scoreAngle > 25) {
				score = 2;
			}
			else {
				score = 3;
			}					
						
			// Score 0 only counts after 15 pairs, and this branch returns at once, so no later
			// rule runs; the 21st net bad pair yields DecreaseResolution, earlier ones
			// DecreaseBitrate, without touching marks or step sizes.
			if (score == 0 && _statCount > 15) {
				//This phone is too slow for high quality video	
				Ln.d("fc_vstat", "* * * Device is slow: %f", 
						CameraSettings.getInstance().getRotation());
						
				
				if (++_badFrameRateCount > 20) {
					_badFrameRateCount = 0;
					// The first resolution decrease leaves increases allowed; from the second on,
					// increases are disabled and the current remote pixel count is stored.
					if (++_resolutionDecreaseCount > 1) {
						_allowResolutionIncrease = false;
						_maxRemoteResUntilSlow = remoteVideoCallStatus.getResHeight() * remoteVideoCallStatus.getResWidth();
					}
					
					return Action.DecreaseResolution;
				}
				else {
					return Action.DecreaseBitrate;
				}
			}
			else if (score > 0) {
				// everything is fine
				if (--_badFrameRateCount < 0) {
					_badFrameRateCount = 0;
				}
				
				// didn't cause slowness, so allow resolution increase
				int remRes = remoteVideoCallStatus.getResHeight()*remoteVideoCallStatus.getResWidth();
				// Because -1 is below any real pixel count, increases are re-enabled only when a
				// limit was recorded and the remote resolution has since dropped below it.
				if (remRes < _maxRemoteResUntilSlow) {
					_maxRemoteResUntilSlow = -1;
					_allowResolutionIncrease = true;
				}
			}
			
			// Slow remote (smoothed below 7 fps) after 20 pairs lowers resolution, but it applies
			// decreaseBitrate's mark and step-size bookkeeping so the decrease wait applies.
			if (isRemoteSlow() && _statCount > 20 &&  isDecreasingAllowed(false)) {
				decreaseBitrate();
				return Action.DecreaseResolution;
			}
			else if (_statRatio.localToRemoteFps > 0.9 
					&& isIncreasingAllowed() 
					&& !isDeviceBusy) {
				// Reached when the fps ratio is above 0.9, increasing is allowed and the device is
				// not busy; every fifth consecutive increase (count above 4, reset by any
				// decrease) becomes IncreaseResolution if the rotation score is positive and
				// increases are not disabled.
				increaseBitrate();
				Action action = Action.IncreaseBitrate;
				
				/**
				 * Increase resolution only after x times successfull increase of bitrate
				 */
				
				boolean allowResolutionIncrease = score > 0;
				if (_increaseBitrateCount > 4 
						&& allowResolutionIncrease
						&& this._allowResolutionIncrease) {
					action = Action.IncreaseResolution;
					_increaseBitrateCount = 0;
				}
				return action;
			}
			else if (_statRatio.localToRemoteFps < 0.85 && isDecreasingAllowed(false)) {
				// An fps ratio below 0.85 lowers bitrate once the decrease wait has passed.
				decreaseBitrate();
				return Action.DecreaseBitrate;
			}
			else if (isDeviceBusy && isDecreasingAllowed(isDeviceBusy)) {
				//decrease load on device
				decreaseBitrate();
				// A busy device with a ratio at or above 0.85 still lowers bitrate, subject to the
				// same decrease wait.
				return Action.DecreaseBitrate;
			}
			
			return Action.None;
		}
		
		public void activate(boolean activate){
			_isActive = activate;
		}
		
		public VideoQuality getQuality() {
			return _quality;
		}
		
		public SCResolutionList getResolutions() {
			// Null until initVideoQuality has run with a non-null list.
			return _quality != null ? _quality.getResolutions() : null;
		}
		
		public void handleLocalStatus(IVideoMaster videoMaster, SCVideoCallStatus videoCallStatus) {
			// Null reports are ignored, so they never enter the queue or shift pairing.
			if (videoCallStatus == null) {
				return;
			}
		
			if (_localVideoStatQueue.size() > MAX_QUEUE_SIZE) {
				_localVideoStatQueue.remove(0);
			}
			// Pairing is by arrival order only: the oldest local entry is matched with the oldest
			// remote entry.
			_localVideoStatQueue.add(videoCallStatus);
			process(videoMaster);
		}
		
		public void handleRemoteStatus(IVideoMaster videoMaster, SCVideoCallStatus videoCallStatus) {
			if (videoCallStatus == null) {
				return;
			}
			if (_remoteVideoStatQueue.size() > MAX_QUEUE_SIZE) {
				_remoteVideoStatQueue.remove(0);
			}
			_remoteVideoStatQueue.add(videoCallStatus);
			process(videoMaster);
		}
		
		/**
		 * A null list leaves the adapter uninitialized. Otherwise a new VideoQuality is built
		 * using the handler's max frame rate and the ResolutionScaler scales. The four events
		 * announce the starting resolution, bitrate, quantizer and frame rate to listeners.
		 */
		public synchronized void initVideoQuality(SCResolutionList resolutions, int resolutionIdx) {
			log("initVideoQuality()");
			if (resolutions == null) {
				return;
			}
			_quality = new VideoQuality(
					resolutions,
					resolutionIdx,
					10,
					C2CallSdk.videoQualityHandler().getMaxFrameRate(C2CallSdk.context()), 
					15,
					ResolutionScaler.smallScale,
					ResolutionScaler.mediumScale,
					ResolutionScaler.defaultScale);
			
			EventBus.getDefault().post(new SCVideoResolutionEvent(resolutions, resolutionIdx));
			EventBus.getDefault().post(new SCVideoBitrateEvent(_quality.getBitrate()));
			EventBus.getDefault().post(new SCVideoMaxQuantizerEvent(_quality.getMaxQuantizer()));
			EventBus.getDefault().post(new SCVideoFramerateEvent(_quality.getFramerate()));
		}
		
		public boolean isActive() {
			return _isActive;
		}
		
		public boolean isInitialized() {
			return _quality != null;
		}
		
		/**
		 * Synchronized so the counters and queues change one pair at a time. A pair is removed and
		 * counted whenever both queues are non-empty, even if the adapter is uninitialized,
		 * inactive or force-disabled. Those three states discard the pair without changing
		 * quality.
		 */
		public synchronized void process(final IVideoMaster videoMaster) {
			
			if (!_localVideoStatQueue.isEmpty() && !_remoteVideoStatQueue.isEmpty()) {
				_statCount++;
				final SCVideoCallStatus localVideoCallStatus = _localVideoStatQueue.remove(0);
				final SCVideoCallStatus remoteVideoCallStatus = _remoteVideoStatQueue.remove(0);
				
				if (!isInitialized()) {
					return;
				}
				
				if(_isActive){
					if (_forceDisabled) {
						return;
					}
					else {
						final Action action = updateState(localVideoCallStatus, remoteVideoCallStatus);
						Ln.d("fc_vstat", "----> Next Action: %s", action);
						// Connection quality is reported after updateState so it reflects the
						// ratio just updated.
						handleConnectionQuality(videoMaster);
						// The chosen action is applied on a new thread, so the caller does not
						// wait on VideoQuality; the frame-rate actions fall to the default case,
						// and updateState never returns them.
						new Thread(){
							@Override
							public void run() {
								switch (action) {
								case IncreaseBitrate:
									_quality.increaseBitrate(true);
									EventBus.getDefault().post(new SCVideoBitrateEvent(_quality.getBitrate()));
									break;
								case DecreaseBitrate:
									_quality.decreaseBitrate(true);
									EventBus.getDefault().post(new SCVideoBitrateEvent(_quality.getBitrate()));
									break;
								case IncreaseResolution:
									_quality.increaseResolution(true);
									EventBus.getDefault().post(new SCVideoResolutionEvent(_quality.getResolutions(), _quality.getResolution()));
									break;
								case DecreaseResolution:
									_quality.decreaseResolution(true);
									EventBus.getDefault().post(new SCVideoResolutionEvent(_quality.getResolutions(), _quality.getResolution()));
									break;
								case None:
									break;
								default:
									Ln.d("fc_vstat", "* * * Unexpected action: %s", action);
								}
							}
						}.start();
					}
				}
			}
		}

		public void setActive(boolean active){
			// Has the same effect as activate.
			_isActive = active;
		}
		
		public void setForceDisabled(boolean disable) {
			_forceDisabled = disable;
		}
		
		public void setMaxQuantizer(int qnt, boolean immediate) {
			// Each setter is ignored until initVideoQuality has created the VideoQuality.
			if (isInitialized()) {
				_quality.setMaxQuantizer(qnt, immediate);
			}
		}
		
		public void setResolutionIdx(int idx, boolean reset) {
			if (isInitialized()) {
				_quality.setResolution(idx, reset);
			}
		}
		
		public void setTargetBitrate(int rate, boolean immediate) {
			if (isInitialized()) {
				_quality.setTargetBitrate(rate, immediate);
			}
		}
		
		public void setTargetFramerate(int fps, boolean immediate) {
			if (isInitialized()) {
				_quality.setFramerate(fps, immediate);
			}
		}
	}
}
