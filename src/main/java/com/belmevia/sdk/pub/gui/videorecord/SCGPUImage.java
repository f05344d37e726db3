package com.belmevia.sdk.pub.gui.videorecord;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Joins an SCGPUImageRenderer to a GLSurfaceView and a camera, as GPUImage does for the renderer
 * it makes itself.
 */
public class SCGPUImage {
	private final SCGPUImageRenderer _renderer;

	private GLSurfaceView _view;

	public SCGPUImage(SCGPUImageRenderer renderer) {
		_renderer = renderer;
	}

	public SCGPUImageRenderer getRenderer() {
		return _renderer;
	}

	public void setGLSurfaceView(GLSurfaceView view) {
		_view = view;
		view.setEGLContextClientVersion(2);
		view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		view.getHolder().setFormat(PixelFormat.RGBA_8888);
		view.setRenderer(_renderer);
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		view.requestRender();
	}

	/** Preview frames then reach the renderer, which draws continuously. */
	public void setUpCamera(Camera camera) {
		_view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		_renderer.setUpSurfaceTexture(camera);
	}

	public void setFilter(GPUImageFilter filter) {
		_renderer.setFilter(filter);
		_view.requestRender();
	}
}
