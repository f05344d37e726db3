/*
 * Renders a video call on a GLSurfaceView. Remote frames queued by addFrame are drawn into slots
 * held by VideoSlotManager, and the local camera frame is drawn either as its own slot in group
 * calls or as a GlPreviewCanvas overlay otherwise. Each onDrawFrame takes the VideoCallManager
 * lock, refreshes the slots from the video slave, keeps the newest queued frame per ssrc, lays the
 * slots out, draws them and then releases their YUV data. onSurfaceCreated must run first, because
 * it creates the slot manager, preview canvas and shaders; stop and onDrawFrame coordinate through
 * two flags.
 */
package com.belmevia.sdk.video.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.pool.RingBuffer;
import com.belmevia.sdk.lib.util.device.TextureUtil;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.RawFrame;
import com.belmevia.sdk.pub.video.ScaleMethod;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer, CanvasProvider {
	
	/**
	 * Corner orders for each quarter turn, where each array is the one before it rotated left by
	 * one place.
	 */
	protected final static int[] ROTATE_0 =    {0, 1, 2, 3};
	protected final static int[] ROTATE_90 =   {1, 2, 3, 0};
	protected final static int[] ROTATE_180 =  {2, 3, 0, 1};
	protected final static int[] ROTATE_270 =  {3, 0, 1, 2};
	static final float[] IDENTITY_MATRIX = new float[16];	
	
    private final Context 			        context;
	private com.belmevia.sdk.core.video.gl.render.shader.YuvShaderProgram	    yuvProgram;
	private com.belmevia.sdk.core.video.gl.render.shader.SimpleShaderProgram	simpleProgram;
	private int 					    surfaceWidth;
	private int 					    surfaceHeight;
	private GlPreviewCanvas			    previewCanvas = null;
	private ScaleMethod 				scaleMethod = ScaleMethod.getDefault();

	/**
	 * Created with capacity 5; addFrame fills it and each draw pass drains it completely.
	 */
	private final RingBuffer<FrameData> frameQueue = new RingBuffer<>(5);

	private boolean 					isActive = false;
	private SCRotation 					rotation = null;
	private VideoSlotManager			slots = null;
	/**
	 * Group size seen on the previous pass; a change triggers attachSlave.
	 */
	private int 						lastGroupSize = 0;	
	private long 						lastDrawTime = 0L;
	private WeakReference<AnimationBase.AnimationListener> listenerRef = new WeakReference<>(null);
	private boolean mirrored = false;
	/**
	 * Set after the first completed draw, and from then on a draw is no longer skipped for lack of
	 * frames.
	 */
	private boolean hasDrawn = false;
	private WeakReference<View> surfaceViewRef = new WeakReference<>(null);
	private WeakReference<View> videoViewRef = new WeakReference<>(null);

	private final boolean isSingleSurface = false;
	/**
	 * drawLock is raised while onDrawFrame runs, and stopLock while stop is waiting for it.
	 */
	private final SimpleLock drawLock = new SimpleLock();
	private final SimpleLock stopLock = new SimpleLock();
	private Bitmap snapshot = null;

	public GlRenderer(Context context) {
		Ln.d("fc_video", "- - - - GlRenderer.init()");
        this.context = context;
		final int sm = GlobalPrefs.getInstance().getInt("sc_viewvideo_scale_method", ScaleMethod.getDefault().value());
		// A stored Original is replaced by FillRatio, so the renderer never starts in Original
		// mode.
		this.scaleMethod = ScaleMethod.create(sm == ScaleMethod.Original.value() ? ScaleMethod.FillRatio.value() : sm);
	}

	private boolean renderPass() {
		boolean hasPreview = false;
		try {
			// Any exception in rendering or layout is logged and the pass reports false, so the
			// draw call carries on.
			hasPreview = renderSlots();
			slots.layout(context,  surfaceWidth, surfaceHeight, getSlave().isGroup());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasPreview;
	}

	private boolean renderSlots() {
		final int slotCountBefore = slots.getSlotCount();
		if(null != getSlave()){
			slots.updateFromSlave(getSlave());
		}
		
		slots.clearFrames(true);
		
		putPreviewToSlot();
		
		// keep only the newest frame per ssrc and release the native buffers of older ones
		Map<Long, FrameData> map = new TreeMap<Long, FrameData>();
		while(frameQueue.size() > 0){
			FrameData d = frameQueue.poll();
			if(d != null){
				// For example, with frames A1, B1 and then A2 from two ssrcs A and B, the native
				// buffer of A1 is released and the map ends as {A: A2, B: B1}.
				FrameData present = map.get(d.ssrc);
				if(present != null){
					if(present.nativeContext != null){
						present.nativeContext.releaseByteBuffer(present.data);
					}
				}
				map.put(d.ssrc, d);
			}
		}
		
		for(FrameData d : map.values()){
			if(d != null){
				VideoSlot slot = slots.assignFrame(d, true, this, true, true);
				if(null != slot){
					if(slot.getState() != null && slot.getState().getRenderer() != null){
						slot.getState().getRenderer().applyScaleMethod(d, surfaceWidth, surfaceHeight);
					}
				}
			}
		}
		
		// True when this pass changed the number of slots, either through the slave update or
		// through frame assignment.
		return slots.getSlotCount() == slotCountBefore ? false : true;
	}

	private IVideoSlave getSlave() {
		return VideoCallManager.getInstance().getVideoSlave();
	}


	private boolean renderAndRefresh() {
		int activeBefore = slots.countActiveSlots();
		boolean hasPreviewInSlots = renderPass();
		int activeAfter = slots.countActiveSlots();
		int groupSize = getSlave().getGroupCallInfos() != null ? getSlave().getGroupCallInfos().size() : 0;
		// Slot regions are requested again when the count of active slots or the group size
		// changes, for example when a third participant joins.
		if(activeBefore != activeAfter || groupSize != lastGroupSize){
			attachSlave();
		}
		lastGroupSize = groupSize;
		return hasPreviewInSlots;
	}


	private void putPreviewToSlot() {

		// In one-to-one calls the preview is drawn as an overlay by prepareCanvas instead of going
		// into a slot.
		if(getSlave().isGroup()){
			FrameData previewData = getPreviewFrame();
			if(previewData == null){
				Ln.d("fc_tmp", "GlRenderer.putPreviewToVideoSlot() - previewData is null!");
				// Without a captured frame, an empty frame carrying the own ssrc is offered
				// instead, so the own participant still takes part in slot assignment.
				previewData = new FrameData((ByteBuffer)null, (FrameInfo)null, 0);
				previewData.ssrc = getSlave() != null
						? getSlave().getOwnSscr()
						: Long.MIN_VALUE;
			}
			VideoSlot slot = slots.assignFrame(previewData,  true, this, false, true);
			if(null != slot){
				if(slot.getState() != null && slot.getState().getRenderer() != null){
					slot.getState().getRenderer().applyScaleMethod(previewData, surfaceWidth, surfaceHeight);
				}
			}
		}
	}
	
	private void finishSlots() {
		int count = slots.getSlotCount();
		for(int i = 0; i < count; ++i){
			VideoSlot slot = slots.getSlot(i);
			if(slot != null && slot.getState() != null && slot.getState().getRenderer() != null && slot.isActive()){
				slot.getState().getRenderer().releaseYuvData();
			}
		}		
	}	
	
	private RawFrame prepareCanvas() {
		RawFrame frame = getSlave() != null
				? getSlave().getLastCapturedFrame()
				: null;

		View view = surfaceViewRef.get();
		if(view != null){
			View base = videoViewRef.get();
			int offsetTop = 0;
			int offsetLeft = 0;
			if(base != null){
				offsetLeft = base.getLeft();
				offsetTop = base.getTop();				
			}
			// The position is measured relative to the video view found by setVideoView, and the
			// size includes the view's scale, so an overlay scaled to 0.5 is drawn at half size.
			previewCanvas.setLayout(view.getLeft() - offsetLeft, view.getTop() - offsetTop,
					(int)(view.getWidth() * view.getScaleX()), (int)(view.getHeight() * view.getScaleY()));
		}
		
		
		previewCanvas.updateFrame(frame, surfaceWidth, surfaceHeight);
		
		int deviceRotation = GlobalCam.getInstance().getCamToDeviceRotation();
		previewCanvas.setRotation(deviceRotation);
		return frame;
	}	
	
	@Override
	public GlVideoCanvas getCanvas() {
		// Each slot gets a new canvas with the current scale method and the shared YUV shader,
		// which is null until onSurfaceCreated.
		GlVideoCanvas canvas = new GlVideoCanvas();
		canvas.setScaleMethod(scaleMethod);
		canvas.setShader(yuvProgram);
		
		return canvas;
	}
	
	public FrameData getPreviewFrame() {
		RawFrame frame = getSlave() != null
				? getSlave().getLastCapturedFrame()
				: null;
		
		if(frame == null)
			return null;
		
		int rotation = GlobalCam.getInstance().getCamToDeviceRotation();
		int w = frame.width;
		int h  = frame.height;
		ColorModel cf = ColorModel.YV12;
		int initialBufferSize = (int) (w*h*1.5);
		FrameInfo info = new FrameInfo(0, w, h, cf, initialBufferSize, 0, 0);		

		// Carries the camera rotation as its orientation and the own ssrc, so it is matched to the
		// own slot.
		FrameData previewData = new FrameData(frame.data, info, rotation);
		previewData.ssrc = getSlave().getOwnSscr();
		return previewData;
	}

	public ScaleMethod getScaleMethod(){ 
		return scaleMethod; 
	}


	@Override
	protected void finalize() throws Throwable {
		Ln.d("fc_video", "- - - - GlRenderer.finalize()");
		super.finalize();
	}


	public boolean isActive() {
		return isActive;
	}

	public void attachSlave() {
		slots.requestSlotRegionsUpdate(getSlave(), surfaceWidth, surfaceHeight);
	}
	
	public void redrawPreview(){
		if(null != previewCanvas)
			previewCanvas.start();
	}

    public void stop() {
        Ln.d("fc_video", "GlRenderer::stop()");
		try {
			// stopLock is raised before isActive is cleared, so a draw that ends now waits in its
			// finally block until stop lowers the flag again.
			stopLock.setValue(true);
	    	isActive = false;
	    	drawLock.waitUntilFalse(0);
		}catch (Exception e){
			e.printStackTrace();
		}
      	finally {
			stopLock.setValue(false);
			try {
				// The slots are cleared after a 200 ms pause, even if waiting for the draw threw.
				Thread.sleep(200);
				slots.clearSlots();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	public ScaleMethod nextScaleMethod() {
		setScaleMethod(scaleMethod.next());
		return scaleMethod;
	}


	@Override
	public void onDrawFrame(GL10 gl) {
		try{
			drawLock.setValue(true);
			final long now = System.currentTimeMillis();
			
			final long diffTime = now - lastDrawTime;
			
			if(diffTime < 0.025f)
				return;
			
			lastDrawTime = now;
			
			// Everything that reads the slave or the slots runs under the VideoCallManager lock.
			synchronized (VideoCallManager.getInstance().getLock()) {
				
				if(frameQueue == null || getSlave() == null || getSlave().getVideoMaster() == null){
					Ln.e("fc_video", "onDrawFrame() - slave(%s) || slave.master(%s) || frameProvider(%s) is null!",
						getSlave(),
						getSlave() == null ? "null" : getSlave().getVideoMaster(),
						frameQueue);
					return;
				}
	
				// A one-to-one call with nothing queued, nothing captured and no earlier draw is
				// skipped; once hasDrawn is set, this check never skips again.
				if(frameQueue.isEmpty() && !getSlave().isLastCapturedFrameAvailable() && !getSlave().isGroup() && !hasDrawn){
					Ln.e("fc_video", "onDrawFrame() - no frame available");
					return;
				}

				if(!isActive){
					Ln.e("fc_video", "onDrawFrame() - _isActive: %b", isActive);
					return;
				}
				
				boolean hasPreview = renderAndRefresh();

				// Checked again because stop can clear isActive while the slots are being
				// rendered.
				if(!isActive){
					Ln.e("fc_video", "onDrawFrame() - ignore; _isActive: %b", isActive);
					return;
				}
				
				hasDrawn = true;
				
	            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
	            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	            
	            drawVideoSlots(hasPreview);
	            
            	
				try {
					// In one-to-one calls the preview overlay is drawn after the slots, so it lies
					// on top of them.
					if(!getSlave().isGroup()){
						yuvProgram.useProgram();
						prepareCanvas();
						previewCanvas.reset();
						if (getSlave() == null) {
							return;
						}
					}

					// The captured frame is also released in group calls, where putPreviewToSlot
					// read it.
					getSlave().releaseLastCapturedFrame();
				}catch(Exception ex){
					ex.printStackTrace();
				}
	                
	            finishSlots();
			}				
		}catch (Exception e){
			e.printStackTrace();
		}
      	finally {
			drawLock.setValue(false);
			stopLock.waitUntilFalse(0);
		}
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Ln.d("fc_video", "GlRenderer::onSurfaceChanged - %dx%d", width, height);
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		// A landscape surface turns group mode on: 1280x720 sets it and 720x1280 clears it.
		slots.setGroupMode(width > height);
		Ln.d("fc_video", "GlRenderer::onSurfaceChanged - done.");
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only this method sets isActive to true, so after stop, drawing resumes only with a new
		// surface.
		isActive = true;
		Ln.d("fc_video", "Loading shaders");
		slots = new VideoSlotManager(7, false);
		// The preview canvas is rebuilt with each surface, so the stored listener and mirror flag
		// are applied to it again here.
		previewCanvas = new GlPreviewCanvas();
		previewCanvas.setListener(listenerRef.get());
		previewCanvas.setEnabled(mirrored);
		yuvProgram = new com.belmevia.sdk.core.video.gl.render.shader.YuvShaderProgram(context,R.raw.yuv2rgb_vsh, R.raw.yuv2rgb_fsh);
		simpleProgram = new com.belmevia.sdk.core.video.gl.render.shader.SimpleShaderProgram(context,R.raw.simple_vsh, R.raw.simple_fsh);
		previewCanvas.setShader(yuvProgram);
		slots.setProgram(simpleProgram);
		Ln.d("fc_video", "Loading shaders - done.");
		
		yuvProgram.load();
		simpleProgram.load();
		
        GLES20.glClearColor(0.0f, 0.0f, TextureUtil.toUnitFloat( 51), 1.0f);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_ALPHA_BITS);
            		
		Ln.d("fc_video", "GlRenderer::onSurfaceCreated - done.");
	}
	


	public void setRotation(SCRotation rotation){
		if(rotation == this.rotation)
			return;
		Ln.d("fc_video",  "Recognized rotation: %s", rotation);

		this.rotation = rotation;
	}
	
	public void setMirrored(boolean mirrored){
		this.mirrored = mirrored;
		if(previewCanvas != null)
			previewCanvas.setEnabled(this.mirrored);
	}
	
    private void drawVideoSlots(boolean hasPreview) {
    	int n = slots.getSlotCount();
    	for(int i = 0; i < n; ++i){
    		VideoSlot slot = slots.getSlot(i);
    		if(slot == null){
    			Ln.d("fc_video", "drawVideoSlots() - slot is null");
    			continue;
    		}
			if(getSlave().isGroup()){
    			slot.getRenderer().reset();
    		}
    		// With hasPreview true, only slots holding a frame are drawn; otherwise every slot
    		// with a state is drawn, empty ones included.
    		if(slot.getState() != null && (!hasPreview || slot.getState().getFrame() != null)){
    			yuvProgram.useProgram();
    			drawVideoFrame(slot);
    		}

		}
	}
    private void drawVideoFrame(VideoSlot slot) {
		GlVideoCanvas renderer  = slot.getState().getRenderer();
    	FrameData frame 		= slot.getState().getFrame();
        if(renderer == null)
        	return;
        
        final boolean hasFrame = frame != null && frame.data != null;
        
        // A failed canvas update skips the slot for this frame, while a slot without frame data is
        // still reset with no YUV data.
        if(hasFrame && !renderer.updateFrame(frame)){
            Ln.d("fc_video", "drawVideoFrame() - video canvas update failed");
            return;            
        }
        
        renderer.setYuvData(hasFrame ? new YuvTextureData(frame) : null);
        if(hasFrame){
	        SCRotation rotation = SCRotation.create(frame.orientation);
	        renderer.setRotation(rotation);
        }
        renderer.reset();
	}


	public void setVideoView(View view) {
		this.surfaceViewRef = new WeakReference<>(view);		
		View videoView = null;
		if(view == null)
			return;
		// The video view is looked up under the surface view's parent; with no parent or a null
		// view, the earlier video view reference is kept.
		ViewGroup parent = (ViewGroup)view.getParent();
		if(parent != null){
			 videoView = parent.findViewById(R.id.sc_videocall_surface_video);
			this.videoViewRef = new WeakReference<>(videoView);
		}
		
	}

	public void setScaleMethod(ScaleMethod method) {
		this.scaleMethod = method;
		// Needs onSurfaceCreated to have run, since slots is created there; the choice is saved to
		// prefs and read back by the constructor.
		this.slots.setScaleMethod(method);
		GlobalPrefs.getInstance().putInt("sc_viewvideo_scale_method", method.value());
	}

	public void addFrame(FrameData frame){
		frameQueue.offer(frame);
	}

	public void setListener(AnimationBase.AnimationListener listener) {
		// Kept weakly and applied to the preview canvas now, or in onSurfaceCreated if the canvas
		// does not exist yet.
		this.listenerRef = new WeakReference<>(listener);
		if(previewCanvas != null)
			previewCanvas.setListener(listener);
	}
}
