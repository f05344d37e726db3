/*
 * Builds a quality ladder from a list of resolutions and moves along it. Every resolution gets one
 * entry per frame rate from 8 to 20 fps, with the keyframe value three times the frame rate, so
 * entries are stored resolution by resolution and each index stands for one resolution and
 * frame-rate pair. The step methods move to higher or lower entries, stopping at the resolution
 * limit. setMaxResolution and setMaxResolutionIndex lower that limit and clamp the current index
 * to it.
 */
package com.belmevia.lib.video;

import com.telnevex.logger.SipLogger;

import java.util.LinkedList;

public class VideoQuality {


	/**
	 *
	 * VideoPArameters for a given quality index
	 *
	 */
	public class VideoParameters {
		protected int preferredResolutionIndex;
		protected int preferredFPS;
		protected int preferredKeyframes;

		public VideoParameters(
				final int resolutionIndex,
				final int fps,
				final int keyframes
				){
			this.preferredResolutionIndex = resolutionIndex;
			this.preferredFPS = fps;
			this.preferredKeyframes = keyframes;
		}


		public int getPreferredResolutionIndex() {
			return preferredResolutionIndex;
		}
		public void setPreferredResolutionIndex(int preferredResolutionIndex) {
			this.preferredResolutionIndex = preferredResolutionIndex;
		}
		public int getPreferredFPS() {
			return preferredFPS;
		}
		public void setPreferredFPS(int preferredFPS) {
			this.preferredFPS = preferredFPS;
		}
		public int getPreferredKeyframes() {
			return preferredKeyframes;
		}
		public void setPreferredKeyframes(int preferredKeyframes) {
			this.preferredKeyframes = preferredKeyframes;
		}

	}

	//<editor-fold descr="Members">

	protected LinkedList<VideoRes> videoResolutions= new LinkedList<VideoRes>();
	/**
	 * Position in this list is the quality index; with 13 rates per resolution, index = resolution
	 * index * 13 + (fps - 8), so 3 resolutions give 39 entries.
	 */
	protected LinkedList<VideoParameters> qualityParameterIndex = new LinkedList<VideoParameters>();

	protected int maxResolutionIndex;
	protected int maxQualityIndex;
	/**
	 * Only ever lowered here, to stay at or below maxQualityIndex.
	 */
	protected int qualityIndex;

	//</editor-fold>

	/**
	 * Builds one quality entry per resolution and frame rate from 8 to 20 fps.
	 */
	public VideoQuality(final VideoRes resolutions[]){

		for(VideoRes res:resolutions){
			videoResolutions.add(res);
		}
		maxResolutionIndex = videoResolutions.size() - 1;
		for(int res = 0; res < videoResolutions.size(); ++res){
			for(int fps = 8; fps <= 20; ++fps){
				// E.g. resolution 1 at 10 fps lands at index 13 + 2 = 15, with keyframes 30.
				qualityParameterIndex.add(new VideoParameters(res, fps, fps * 3));
			}
		}
		qualityIndex = maxQualityIndex = qualityParameterIndex.size() - 1;

	}


	public int qualityIndexForParameters(final int preferredResolutionIndex, final int preferredFPS){
		// Linear scan; gives -1 when the pair is outside 8-20 fps or the resolution is unknown.
		for(int i = 0; i < qualityParameterIndex.size(); i++){
			VideoParameters params = qualityParameterIndex.get(i);
			if(params.getPreferredResolutionIndex() == preferredResolutionIndex && params.getPreferredFPS() == preferredFPS){
				SipLogger.debug("qualityIndexForParameters(" + preferredResolutionIndex + ", " + preferredFPS + ") = " + i);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the next index with at least 2 fps more or a higher resolution.
	 */
	public int nextQualityIndex(final int currQualityIndex){
		// An index outside the list throws from the list lookup.
		VideoParameters currParam = qualityParameterIndex.get(currQualityIndex);
		int currFPS = currParam.getPreferredFPS();
		int currResolutionIndex = currParam.getPreferredResolutionIndex();
		for(int i = currQualityIndex + 1; i < qualityParameterIndex.size(); ++i){
			VideoParameters nextParam = qualityParameterIndex.get(i);

			// Entries are grouped by resolution, so the first entry past the limit ends the search
			// and the current index is kept.
			if(nextParam.getPreferredResolutionIndex() > maxResolutionIndex){
				return currQualityIndex;
			}

			int deltaFPS =  nextParam.getPreferredFPS() - currFPS;
			int deltaRes =  nextParam.getPreferredResolutionIndex() - currResolutionIndex;
			// E.g. from index 0 (8 fps) index 1 is only 1 fps higher, so index 2 (10 fps) is
			// returned; from index 11 (19 fps) index 12 is skipped and index 13, the next
			// resolution at 8 fps, is returned.
			if(deltaFPS >= 2 || deltaRes >= 1){
				return i;
			}
		}
		return currQualityIndex;
	}


	public VideoRes videoResolutionForIndex(final int index){
		return videoResolutions.get(index);
	}

	public VideoParameters nextVideoQualityForIndex(final int index){
		int next = nextQualityIndex(index);
		return qualityParameterIndex.get(next);
	}

	public VideoParameters lowerVideoQualityForResolutionIndex(final int index){
		if(index == 0)
			return null;
		VideoParameters result = null;
		int resIdx = index - 1;
		// Scans backward, so the result is the highest-fps entry of the next lower resolution;
		// index 0 gives null.
		for(int i = qualityParameterIndex.size() - 1; i >= 0; --i){
			VideoParameters params = qualityParameterIndex.get(i);
			if(params.getPreferredResolutionIndex() == resIdx){
				result = params;
				break;
			}
		}
		return result;
	}

	public VideoParameters higherVideoQualityForResolutionIndex(final int index){
		VideoParameters result = null;
		int resIdx = index + 1;
		if(resIdx > maxResolutionIndex)
			return null;

		// Scans forward, so the result is the lowest-fps entry of the next higher resolution; null
		// when that would pass maxResolutionIndex.
		for(int i = 0; i < qualityParameterIndex.size(); ++i){
			VideoParameters params = qualityParameterIndex.get(i);
			if(params.getPreferredResolutionIndex() == resIdx){
				result = params;
				break;
			}
		}
		return result;
	}

	public int minimumQualityIndexForResolutionIndex(final int index){
		int result = 0;
		// Gives the first, lowest-fps entry of that resolution, e.g. 26 for resolution 2; an
		// unknown resolution also yields 0.
		for(int i = 0; i < qualityParameterIndex.size(); ++i){
			VideoParameters params = qualityParameterIndex.get(i);
			if(params.getPreferredResolutionIndex() == index){
				result = i;
				break;
			}
		}
		return result;
	}

	public VideoParameters videoQualityForIndex(final int index){
		return qualityParameterIndex.get(index);
	}

	public int getMaxResolutionIndex() {
		return maxResolutionIndex;
	}

	/**
	 * Returns the highest index whose resolution is not larger than v, or 0.
	 */
	public int indexForResolution(final VideoRes v){
		int res = 0;
		// Returns a list position, so the result is the largest resolution not above v only when
		// the list is ordered from small to large.
		for(int i = videoResolutions.size() - 1; i >= 0; --i){
			int result = videoResolutions.get(i).compare(v);
			if(result <= 0){
				res = i;
				break;
			}
		}
		return res;
	}

	public void setMaxResolution(final VideoRes maxRes){
		int resIdx = indexForResolution(maxRes);
		VideoRes currMax = videoResolutions.get(resIdx);
		SipLogger.debug("Setting maxResolution : " + currMax.getWidth() + "x" + currMax.getHeight());
		setMaxResolutionIndex(resIdx);
	}

	public void setMaxResolutionIndex(final int index){
		// Out-of-range indexes are ignored; otherwise maxQualityIndex moves to the last entry of
		// that resolution, e.g. 25 for index 1.
		if(index >=0 && index < videoResolutions.size()){
			this.maxResolutionIndex = index;
			for(int i = qualityParameterIndex.size() - 1; i >= 0; --i){
				VideoParameters param = qualityParameterIndex.get(i);
				if(param.getPreferredResolutionIndex() == index){
					SipLogger.debug("Setting MaxQualityIndex to : " + i + " / " + qualityParameterIndex.size());
					this.maxQualityIndex = i;
					break;
				}
			}
			if(this.qualityIndex > this.maxQualityIndex){
				this.qualityIndex = this.maxQualityIndex;
			}
		}
	}

	public int getMaxQualityIndex() {
		return maxQualityIndex;
	}

	public VideoParameters createParameters(final int resIndex, final int fps, final int keyframes){
		// The entry is built standalone and not added to the ladder.
		return new VideoParameters(resIndex, fps, keyframes);
	}



}
