/*
 * One slot of per-frame filter state: a filter worker plus RGBA and YUV byte buffers that resize
 * sizes for the current frame dimensions. The buffers stay null until the first resize call.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import com.belmevia.sdk.pub.core.SCGPUImageVideoFilterHandler;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import com.belmevia.lib.androidlog.Ln;

public class SCFilterHandlerStruct {
	public SCGPUImageVideoFilterHandler.Worker filterHandler;
	public ByteBuffer rgba;
	public ByteBuffer yuv;
	public byte[] tmpYuv;
	public int width;
	public int height;

	public SCFilterHandlerStruct(GPUImageFilter filter){
		// The worker's default filter is the one passed in, and the setFilter call below also
		// applies it at once.
		filterHandler = new SCGPUImageVideoFilterHandler.Worker() {
			@Override
			public GPUImageFilter createDefaultFilter() {
				return filter;
			}
		};
		filterHandler.setFilter(filter);
	}
	
	public void destroy() {
		if(filterHandler != null)
			filterHandler.destroy();
	}


	public void resize(int w, int h) {
		width = w;
		height = h;
		// RGBA takes 4 bytes per pixel and YUV 1.5, so 640x480 needs 1,228,800 and 460,800 bytes.
		// The cast truncates any half byte.
		int rgba_sz = width * height * 4;
		int yuv_sz = (int) (width * height * 1.5);

		// Buffers are replaced only when the RGBA one is too small, and then yuv and tmpYuv are
		// replaced along with it. A smaller frame keeps reusing the larger buffers.
		if (rgba == null || rgba.capacity() < rgba_sz) {
			Ln.d("tmp", "SCFilterHandlerStruct.resize() - allocate buffer: %d", rgba_sz);

			rgba = ByteBuffer.allocateDirect(rgba_sz);

			yuv = ByteBuffer.allocateDirect(yuv_sz);
			tmpYuv = new byte[yuv_sz];
		}

		// Rewinding puts both buffer positions back at 0, ready for the next frame.
		rgba.rewind();
		yuv.rewind();

	}
	public void resume() {
		if(filterHandler != null)
			filterHandler.resume();
	}
	public void stop() {
		if(filterHandler != null)
			filterHandler.stop();
	}
}
