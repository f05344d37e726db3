/*
 * A fixed-size ring of filter slots, all built from the same starting filter. cur returns the
 * current slot and inc moves to the next one. Lifecycle, rotation and filter changes go to every
 * slot, but resize touches only the current slot, so each slot must become current before it is
 * resized.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import com.belmevia.lib.androidlog.Ln;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class SCFilterHandlerQueue {
	public void resize(int width, int height) {
		cur().resize(width, height);
	}
	
	public SCFilterHandlerQueue(GPUImageFilter filter, int sz) {
		Ln.d("fc_tmp", "SCFilterHandlerQueue.SCFilterHandlerQueue() - size: %d", sz);
		_data = new SCFilterHandlerStruct[sz];
		for(int i = 0; i < _data.length; ++i)
			_data[i] = new SCFilterHandlerStruct(filter);
	}
	
	public SCFilterHandlerStruct cur() {
		return _data[_pos];
	}
	
	public SCFilterHandlerStruct inc() {
		// Wraps around: with size 3, position 2 advances to 0. A queue built with size 0 makes
		// this and cur throw.
		_pos = ++_pos % _data.length;
		return cur();
	}

	public void stop() {
		for(SCFilterHandlerStruct fh : _data){
			fh.stop();
		}
	}
	public void resume() {
		for(SCFilterHandlerStruct fh : _data){
			fh.resume();
		}		
	}
	public void destroy() {
		for(SCFilterHandlerStruct fh : _data){
			fh.destroy();
		}
	}

	public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		for(SCFilterHandlerStruct fh : _data){
			fh.filterHandler.setRotation(rotation, flipHorizontal,  flipVertical);
		}
	}
	public void setFilter(GPUImageFilter filter) {
		for(SCFilterHandlerStruct fh : _data){
			fh.filterHandler.setFilter(filter);
		}		
	}

	private final SCFilterHandlerStruct[] _data;
	private int _pos;
}
