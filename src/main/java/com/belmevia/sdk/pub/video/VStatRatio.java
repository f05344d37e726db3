/*
 * Tracks four ratios between what one side reports as sent and what the other side reports as
 * received, for both data rate and fps. The constructor takes a first pair of reports, and each
 * update blends in the raw ratios from a further pair. Every raw ratio is clamped to at most 1,
 * and invalid quotients become 0.
 */
package com.belmevia.sdk.pub.video;

/**
 * Ratio between two {@link SCVideoCallStatus} objects.
 * The Ratio is calculated between the local and remote results, averaged using a weight coefficient
 */
public class VStatRatio {
	public VStatRatio() {
		
	}
	
	/**
	 * NaN and either infinity (value - value is NaN for both) become 0, and the result is capped
	 * at 1; for example 30/0 gives 0, 0/0 gives 0, 12/10 gives 1 and 9/10 stays 0.9.
	 */
	private float handleNAN(float value) {
		boolean inf = value == Float.POSITIVE_INFINITY;
		boolean nan = value != value;
		
		inf = inf || (value == value && value - value != 0);
		
		value = inf || nan ? 0 : value;
		
		float result = Math.min(value, 1);
		
		return result;
	}
		
	private void handleWarmUp() {
		if (_isWarmingUp) {
			
		}
	}
	
	public VStatRatio update(SCVideoCallStatus localStat, SCVideoCallStatus remoteStat) {
		
		// Coefficient 0.92 keeps 92% of the stored value and takes 8% from the new sample.
		return update(localStat, remoteStat, 0.92f);
	}
	
	public VStatRatio update(SCVideoCallStatus localStat, SCVideoCallStatus remoteStat, float coefficient) {
		float localRecToRemoteSndDR = handleNAN(localStat.getSentDataRate() / (float)remoteStat.getRecDataRate());
		float remoteRecToLocalSndDR = handleNAN(remoteStat.getSentDataRate() / (float)localStat.getRecDataRate());
		float localRecToRemoteSndFPS = handleNAN(localStat.getSentFps() / (float)remoteStat.getRecFPS());
		float remoteRecToLocalSndFPS = handleNAN(remoteStat.getSentFps() / (float)localStat.getRecFPS());
		
		// Only while warming up and once all four stored ratios are non-zero, the stored values
		// are overwritten once with the raw ratios instead of blended; after the no-arg
		// constructor the zeros keep this branch off, so blending starts from 0.
		if (_isWarmingUp
				&& localToRemoteDatarate != 0 
				&& remoteToLocalDatarate != 0
				&& localToRemoteFps != 0
				&& remoteToLocalFps != 0) {
			// ignore first call of updating, because its very likely that the result is far away from
			// medium values.
			_isWarmingUp = false;
			
			localToRemoteDatarate = handleNAN(localStat.getSentDataRate() / (float)remoteStat.getRecDataRate());
			remoteToLocalDatarate = handleNAN(remoteStat.getSentDataRate() / (float)localStat.getRecDataRate());
			localToRemoteFps = handleNAN(localStat.getSentFps() / (float)remoteStat.getRecFPS());
			remoteToLocalFps = handleNAN(remoteStat.getSentFps() / (float)localStat.getRecFPS());
		}
		else {
			localToRemoteFps = updateValue(localToRemoteFps, localRecToRemoteSndFPS, coefficient);
			remoteToLocalFps = updateValue(remoteToLocalFps, remoteRecToLocalSndFPS, coefficient);
	
			localToRemoteDatarate = updateValue(localToRemoteDatarate, localRecToRemoteSndDR, coefficient);
			remoteToLocalDatarate = updateValue(remoteToLocalDatarate, remoteRecToLocalSndDR, coefficient);
		}
		
		return this;
	}
	
	public VStatRatio(SCVideoCallStatus localStat, SCVideoCallStatus remoteStat) { 
	    localToRemoteDatarate = handleNAN(localStat.getSentDataRate() / (float)remoteStat.getRecDataRate());
	    remoteToLocalDatarate = handleNAN(remoteStat.getSentDataRate() / (float)localStat.getRecDataRate());
	    localToRemoteFps = handleNAN(localStat.getSentFps() / (float)remoteStat.getRecFPS());
	    remoteToLocalFps = handleNAN(remoteStat.getSentFps() / (float)localStat.getRecFPS());
	}
	
	private static float updateValue(float oldValue, float newValue, float coefficient) {
		// Weighted blend; for example old 1.0, new 0.5 and coefficient 0.92 give 0.92 + 0.04 =
		// 0.96.
		return coefficient * oldValue + (1.0f - coefficient) * newValue; 
	}

	/**
	 * Public so callers read the smoothed ratios directly; each is a local-sent to remote-received
	 * (or the reverse) ratio, at most 1.
	 */
	public float 	localToRemoteDatarate;
	public float 	remoteToLocalDatarate;
	public float	localToRemoteFps;
	public float	remoteToLocalFps;	
	
	private boolean	_isWarmingUp = true;
}
