/*
 * Draws YUV video frames from a FrameSource onto a TextureView's SurfaceTexture with OpenGL ES 2.0
 * on its own thread. The TextureView callbacks publish the surface and its size under lock and
 * notify it. run() waits for a surface, builds an EGL context and window surface, prepares buffers
 * and the renderer, and then runs renderLoop. renderLoop pulls each frame, lays it out with
 * updateFrame and computeLayout, draws it, swaps and hands the frame buffer back. When the surface
 * goes away, the EGL objects are released and run() waits again; halt() stops the thread and waits
 * up to 5 s for it to finish.
 */
package com.belmevia.sdk.program;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.TextureView;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.internal.opengl.egl.EglContext;
import com.belmevia.sdk.internal.opengl.egl.EglWindowSurface;
import com.belmevia.sdk.internal.opengl.egl.GlUtil;
import com.belmevia.sdk.lib.util.device.ArrayUtil;
import com.belmevia.sdk.lib.util.device.MemoryUtil;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.SCVideoScaleType;
import com.belmevia.sdk.pub.video.VideoDecodingBufferDepot;
import com.belmevia.sdk.pub.video.YuvTextureData;
import com.belmevia.sdk.render.YuvRenderer;
import com.belmevia.sdk.video.gl.YuvTexture;
import com.belmevia.sdk.video.source.FrameSource;
import com.belmevia.sdk.video.source.TexCoords;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TextureViewGLRenderer extends Thread implements TextureView.SurfaceTextureListener {

    /**
     * Set and cleared by the TextureView callbacks under lock; null means there is nothing to draw
     * on, which makes renderLoop return.
     */
    private SurfaceTexture surfaceTexture;
    private EglContext eglContext;
    /**
     * Set only by halt() and never reset, so once true every wait and loop here ends.
     */
    private boolean halted;
    /**
     * Written by the callbacks under lock; renderLoop reads both sizes once at the start of each
     * frame.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private FloatBuffer vertexBuffer;
    /**
     * Monitor for the surface handoff: guards surfaceTexture, the sizes and halted, and run()
     * waits on it.
     */
    private Object lock = new Object();
    private FrameSource frameSource;
    public YuvRenderer glRenderer = new YuvRenderer();
    /**
     * Texture units 0, 1 and 2; updateTextures passes handles.y, u and v to glActiveTexture when
     * it creates each plane.
     */
    private YuvTexture textures = new YuvTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2);
    /**
     * Drained on the render thread once per loop pass, before the frame is drawn, so queued work
     * runs with the EGL context current.
     */
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Full-viewport quad in normalized device coordinates: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private float[] vertexCoords = new float[] { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
    /**
     * Texture coordinates last passed to setCustomTransform; while non-null, getTransformMatrix
     * returns this instead of the rotation default.
     */
    private float[] customTransform = null;
    /**
     * Scratch arrays reused by computeLayout on every frame; texCoords ends up as customTransform.
     */
    private float[] texCoords = new float[8];
    private float[] adjustedCoords = new float[8];
    private com.belmevia.sdk.pub.common.SCRotation rotation = com.belmevia.sdk.pub.common.SCRotation.Rotation_0;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;
    private SCVideoScaleType scaleType = SCVideoScaleType.CENTER_CROP;
    /**
     * True while there is no frame source (it starts true); waitForSource waits for it to become
     * false.
     */
    private com.belmevia.sdk.pub.util.SimpleLock sourceLock = new SimpleLock(true);
    /**
     * True from halt() until the render thread leaves renderLoop or run(); halt() waits for it to
     * drop.
     */
    private com.belmevia.sdk.pub.util.SimpleLock haltLock = new SimpleLock(false);

    /**
     * Only names the thread; the caller must still register this as the TextureView's listener and
     * call start().
     */
    public TextureViewGLRenderer(FrameSource frameSource) {
        super("TextureViewGL Renderer");
        setFrameSource(frameSource);
    }

    /**
     * Runs on the render thread right after makeCurrent, because renderer initialization needs a
     * current GL context.
     */
    private void prepareDrawing() {
        updateVertexBuffer();
        createBuffers();
        glRenderer.initialize();
    } // prepareDrawing()

    /**
     * Hands the current frame's y buffer back to where it came from: the frame's native RTP
     * context if it has one, otherwise the shared decoding buffer depot.
     */
    private void releaseFrame() {
        YuvTextureData data = textures.data;
        NativeRtpContext ctx = data.nativeContext;
        if(ctx == null) {
            VideoDecodingBufferDepot.instance().deposit(textures.data.y);
        } else {
            ctx.releaseByteBuffer(textures.data.y);
        }
    } // releaseFrame()

    /**
     * Waits in 500 ms steps and rechecks halted each time, so halt() ends this wait even if no
     * source is ever set.
     */
    private void waitForSource() {
        while(!halted && frameSource == null) {
            Ln.d("c2app", "VideoRenderer.waitForSource() - video source is null -> waiting...");
            sourceLock.waitUntilFalse(500L);
        }
    } // waitForSource()

    /**
     * A null source sets sourceLock to true, which blocks renderLoop in waitForSource; a non-null
     * source clears it and wakes that wait.
     */
    public synchronized void setFrameSource(FrameSource source) {
        frameSource = source;
        sourceLock.setValue(source == null);
    } // setFrameSource()

    /**
     * Precondition: updateVertexBuffer has allocated the buffer; data longer than its 8 floats
     * makes put throw BufferOverflowException.
     */
    public void setVertexData(float[] data) {
        vertexBuffer.clear();
        vertexBuffer.put(data).position(0);
    } // setVertexData()

    /**
     * Before the first layout this is the plain coordinate set for the current rotation, with no
     * flips.
     */
    public float[] getTransformMatrix() {
        if(customTransform != null) {
            return customTransform;
        }
        return TexCoords.forRotation(rotation, false, false);
    } // getTransformMatrix()

    public float[] getVertexCoords() {
        return vertexCoords;
    }

    /**
     * haltLock is raised before halted is set, so the render thread's final clear can only come
     * after this call; notify wakes run() if it is waiting for a surface.
     */
    public void halt() {
        haltLock.setValue(true);
        synchronized (lock) {
            Ln.d("fc_tmp", "VideoRenderer.halt() - this: %s", this);
            halted = true;
            lock.notify();
        }
        Ln.d("fc_tmp", "VideoRenderer.halt() - wait for render to finish()");
        // Bounded at 5000 ms, because a render thread blocked in getFrame can take up to 5 s to
        // notice halted.
        haltLock.waitUntilFalse(5000);

        Ln.d("fc_tmp", "VideoRenderer.halt() - wait for render to finish() - done");
    } // halt()

    /**
     * Direct buffers in native byte order at 4 bytes per float (8 coords give 32 bytes), as GL
     * reads them from native memory.
     */
    protected void createBuffers() {
        textures.coords = ByteBuffer.allocateDirect(getTransformMatrix().length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textures.scaledCoords = ByteBuffer.allocateDirect(getTransformMatrix().length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textures.coords.put(getTransformMatrix()).position(0);
        // scaledCoords is what draw reads; setCustomTransform overwrites it on every frame.
        textures.scaledCoords.put(getTransformMatrix()).position(0);
    } // createBuffers()

    /**
     * poll removes each task before it runs; an exception from a task propagates to renderLoop's
     * catch.
     */
    protected void runPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            pendingTasks.poll().run();
        }

    } // runPendingTasks()

    /**
     * Takes effect on the next frame, when computeLayout runs again.
     */
    public SCVideoScaleType toggleScaleType() {
        scaleType = scaleType == SCVideoScaleType.CENTER_CROP
                ?
                SCVideoScaleType.CENTER_INSIDE
                :
                SCVideoScaleType.CENTER_CROP;

        return scaleType;
    }

    protected void updateVertexBuffer() {
        // Allocated once and then reused, so later calls only rewrite the contents.
        if(vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(getVertexCoords().length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        vertexBuffer.rewind();
        vertexBuffer.put(getVertexCoords()).position(0);
    }

    /**
     * Called on the UI thread; notify wakes run() if it is waiting for a surface.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Ln.d("fc_tmp", "VideoRenderer - onSurfaceTextureAvailable(" + width + "x" + height + ")");
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            surfaceTexture = surface;
            lock.notify();
        }
    }

    /**
     * Clearing the field makes renderLoop return on its next pass; returning true lets the
     * TextureView release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Ln.d("fc_tmp", "VideoRenderer - onSurfaceTextureDestroyed");
        synchronized (lock) {
            surfaceTexture = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Ln.d("fc_tmp", "VideoRenderer - onSurfaceTextureSizeChanged(" + width + "x" + height + ")");
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Each pass of the outer loop covers one surface lifetime: wait for a surface, render until it
     * is gone, then release EGL.
     */
    public void run() {
        haltLock.setValue(false);
        while (true) {
            SurfaceTexture localSurfaceTexture = null;
            synchronized (lock) {
                Ln.d("fc_tmp", "VideoRenderer.run() - done: %b, _surfaceTexture: %s, this: %s", halted, surfaceTexture, this);
                // The assignment inside the condition grabs the surface under lock, so the rest of
                // the pass uses that reference even if the field changes later.
                while (!halted && ((localSurfaceTexture = surfaceTexture) == null)) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) {
                        // An interrupt ends the thread through this exception, not through halt().
                        throw new RuntimeException(ie);
                    }
                }
                if (halted) {
                    break;
                }
            }

            Ln.d("fc_tmp", "VideoRenderer - Got surfaceTexture=%s, this: %s", localSurfaceTexture, this);
            eglContext = new EglContext(null, 2);
            EglWindowSurface eglSurface = new EglWindowSurface(eglContext, localSurfaceTexture);
            eglSurface.makeCurrent();

            // finally releases the window surface and context even if prepareDrawing or rendering
            // throws.
            try {
                prepareDrawing();

                renderLoop(eglSurface);
            } finally {
                eglSurface.release();
                eglContext.release();
            }
        }

        // On exit, the field is cleared and haltLock is dropped, which releases a halt() that is
        // still waiting.
        synchronized (lock) {
            surfaceTexture = null;
        }
        haltLock.setValue(false);

        Ln.d("fc_tmp", "VideoRenderer - Renderer thread exiting");
    }
    /**
     * Keeps the array reference and copies its 8 values into scaledCoords, the buffer passed to
     * draw.
     */
    public void setCustomTransform(float[] transform) {
        customTransform = transform;
        textures.scaledCoords.clear();
        textures.scaledCoords.put(transform).position(0);
    }

    public YuvTexture getTextures() {
        return textures;
    }

    /**
     * Returns when the surface is gone, on end of stream or on a draw error; if the surface is
     * still there, run() then builds a new EGL context on it.
     */
    private void renderLoop(EglWindowSurface eglSurface) {
        Ln.d("fc_tmp", "VideoRenderer - render " + surfaceWidth + "x" + surfaceHeight + " EGL surface");

        try {
            while (!halted) {

                try {
                    // Read once per frame, so the viewport and layout of one frame use the same
                    // size even if a callback changes it mid-frame.
                    int width = surfaceWidth;
                    int height = surfaceHeight;

                    synchronized (lock) {
                        if (surfaceTexture == null) {
                            Ln.d("fc_tmp", "VideoRenderer - render exiting");
                            return;
                        }
                    }
                    runPendingTasks();

                    while(!halted && frameSource == null) {
                        waitForSource();
                    }

                    if(halted || surfaceTexture == null) {
                        Ln.d("fc_tmp", "VideoRenderer.render() - renderer is halted -> shutdown...");
                        break;
                    }

                    // Blocks for up to 5000 ms for a frame; a null result is retried after 200 ms.
                    FrameData frame = frameSource.getFrame(5 * 1000);
                    if (frame == null) {
                        // No frame - wait 200ms
                        Ln.w("fc_tmp", "* * * Warning: VideoRenderer.render() - frame is null!, this: %s", this);
                        try {
                            Thread.sleep(200);
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Test for an empty frame
                    if (frame.data == null) {
                        Ln.d("fc_tmp", "VideoRenderer.render() - empty frame -> end of stream!");
                        return;
                    }

                    // Makes this frame the current texture data and recomputes the vertex and
                    // texture coordinates for the view size.
                    updateFrame(frame, width, height);

                    GLES20.glClearColor(0, 0, 0, 1);
                    GlUtil.checkGlError("glClearColor");
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    GlUtil.checkGlError("glClear");
                    try {

                        GLES20.glViewport(0, 0, width, height);
                        if (!halted) {
                            glRenderer.draw(textures, vertexBuffer, textures.scaledCoords);
                        }
                    } catch (Exception ein) {
                        ein.printStackTrace();
                        Ln.e("fc_tmp", "* * * Error: VideoRenderer.render() - rendering exception -> stop rendering!");
                        releaseFrame();
                        return;
                    }

                    eglSurface.swapBuffers();

                    // Handed back only after the swap, so the buffer is not reused while GL may
                    // still read from it.
                    releaseFrame();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    if(surfaceTexture != null) {
                        throw new RuntimeException("Unhandled GL Error", ex);
                    }
                    Ln.w("fc_tmp", "* * * Warning: VideoRenderer.render() - surfaceTexture already destroyed -> wait for resurrection");
                }
            }
        } finally {
            haltLock.setValue(false);
        }
        Ln.d("fc_tmp", "VideoRenderer.render() - done.");
    } // renderLoop()

    /**
     * Works in rotated space: for 90 and 270 the view sides are swapped. Example: view 1080x1920,
     * rotation 0, frame 640x480 gives ratios 1.6875 and 4; the larger one, 4, scales the frame to
     * 2560x1920; the ratios become 2.370 (2560/1080) and 1.0 (1920/1920).
     */
    protected void computeLayout(FrameData frame, float viewWidth, float viewHeight) {
        float frameWidth, frameHeight;
        if (rotation == com.belmevia.sdk.pub.common.SCRotation.Rotation_270 || rotation == com.belmevia.sdk.pub.common.SCRotation.Rotation_90) {
            frameWidth = viewHeight;
            frameHeight = viewWidth;
        }
        else {
            frameWidth = viewWidth;
            frameHeight = viewHeight;
        }

        int width = frame.info.getWidth();
        int height = frame.info.getHeight();
        // Stretch the frames into a dimension that scales to fill the viewport,
        // cropping the frame where there's a mismatch in aspect ratio.
        float widthRatio = frameWidth / width;
        float heightRatio = frameHeight / height;
        float widthRatioMax = Math.max(widthRatio, heightRatio);
        float heightRatioMax = widthRatioMax;
        int scaledWidth = Math.round(width * widthRatioMax);
        int scaledHeight = Math.round(height * heightRatioMax);
        widthRatio = scaledWidth / frameWidth;
        heightRatio = scaledHeight / frameHeight;

        System.arraycopy(vertexCoords, 0, adjustedCoords, 0, vertexCoords.length);
        float[] vertices = adjustedCoords;

        float[] texCoords = TexCoords.fillForRotation(this.texCoords, rotation, flipHorizontal, flipVertical);

        // Crop example: width margin (1 - 1/2.370)/2 = 0.289 and height margin 0, so x coords 0
        // and 1 become 0.289 and 0.711 and the middle 42% of the frame width fills the view.
        if (scaleType == SCVideoScaleType.CENTER_CROP) {
            float heightTryCrop = (1.0f - 1.0f / heightRatio) / 2.0f;
            float widthTryCrop = (1.0f - 1.0f / widthRatio) / 2.0f;
            ArrayUtil.copyFloats(texCoords,
                    offsetCoordinate(texCoords[0], widthTryCrop), offsetCoordinate(texCoords[1], heightTryCrop),
                    offsetCoordinate(texCoords[2], widthTryCrop), offsetCoordinate(texCoords[3], heightTryCrop),
                    offsetCoordinate(texCoords[4], widthTryCrop), offsetCoordinate(texCoords[5], heightTryCrop),
                    offsetCoordinate(texCoords[6], widthTryCrop), offsetCoordinate(texCoords[7], heightTryCrop));
        } else {  // SCVideoScaleType.CENTER_INSIDE
            // For unrotated frames the ratios are swapped. Example: widthRatio 1 and heightRatio
            // 2.370 shrink the quad's y to ±0.422, that is 810 of 1920 px, matching 640x480 fitted
            // to a width of 1080.
            if (rotation != com.belmevia.sdk.pub.common.SCRotation.Rotation_270 && rotation != com.belmevia.sdk.pub.common.SCRotation.Rotation_90) {
                float tmp = heightRatio;
                heightRatio = widthRatio;
                widthRatio = tmp;
            }
            float[] adjustedVertCoords = { vertexCoords[0] / widthRatio,
                    vertexCoords[1] / heightRatio,
                    vertexCoords[2] / widthRatio,
                    vertexCoords[3] / heightRatio,
                    vertexCoords[4] / widthRatio,
                    vertexCoords[5] / heightRatio,
                    vertexCoords[6] / widthRatio,
                    vertexCoords[7] / heightRatio, };
            vertices = adjustedVertCoords;
        }

        applyTexelAdjust(texCoords, frameWidth, frameHeight);

        setVertexData(vertices);
        setCustomTransform(texCoords);
    }

    // Moves every texture coordinate inwards by a small margin; the y margin is scaled by the aspect ratio.
    private void applyTexelAdjust(float[] texCoords, float width, float height) {
        // Example: a 1080x1920 layout gives margins of 0.005 in x and 0.00889 in y.
        float xTexelAdjust = 0.005f;
        float yTexelAdjust = (height / width) * xTexelAdjust;

        ArrayUtil.copyFloats(texCoords,
                offsetCoordinate(texCoords[0], xTexelAdjust), offsetCoordinate(texCoords[1], yTexelAdjust),
                offsetCoordinate(texCoords[2], xTexelAdjust), offsetCoordinate(texCoords[3], yTexelAdjust),
                offsetCoordinate(texCoords[4], xTexelAdjust), offsetCoordinate(texCoords[5], yTexelAdjust),
                offsetCoordinate(texCoords[6], xTexelAdjust), offsetCoordinate(texCoords[7], yTexelAdjust));
    }

    /**
     * Returns false only when frame.info is null after a size change; otherwise the frame becomes
     * textures.data and the layout is recomputed.
     */
    public boolean updateFrame(FrameData frame, int viewWidth, int viewHeight) {
        // GL textures are recreated only when the frame size differs from the stored texture size;
        // same-size frames reuse them.
        if (textures.width != frame.info.getWidth() || textures.height != frame.info.getHeight()) {
            if (frame.info == null) {
                Ln.d("VideoRenderer" , "* * * FrameInfo is null!");
                return false;
            }

            Ln.d("VideoRenderer", "VideoRenderer.update() - %s -- %dx%d / %dx%d", this, textures.width, textures.height, frame.info.getWidth(), frame.info.getHeight());
            this.textures.width = frame.info.getWidth();
            this.textures.height = frame.info.getHeight();
            Ln.d("VideoRenderer", "Texture: %dx%d", frame.info.getWidth(), frame.info.getHeight());

            updateTextures();

        }
        YuvTextureData data = new YuvTextureData(frame);
        textures.data = data;

        // The frame's orientation decides the rotation used by the next computeLayout.
        com.belmevia.sdk.pub.common.SCRotation rotation = com.belmevia.sdk.pub.common.SCRotation.create(frame.orientation);

        if(this.rotation != rotation) {
            Ln.d("c2app", "VideoRenderer.update() - rotation changed: %s -> %s", this.rotation, rotation);
            this.rotation = rotation;
        }

        computeLayout(frame, viewWidth, viewHeight);

        return true;
    }

    /**
     * Deletes the old textures first, then creates all three planes at the full frame size; the
     * ids go into scaledHandles.
     */
    protected void updateTextures() {
        textures.deleteTextures();

        int width_scaled = textures.width;
        int height_scaled = textures.height;


        textures.scaledHandles.y = createTexture(textures.handles.y, width_scaled, height_scaled);
        textures.scaledHandles.u = createTexture(textures.handles.u, width_scaled, height_scaled);
        textures.scaledHandles.v = createTexture(textures.handles.v, width_scaled, height_scaled);
    }

    private int createTexture(int gltexture, int width, int height) {

        // Check that the buffer size fits into an int
        long pixels = (long) width * height;
        if (pixels > Integer.MAX_VALUE) {
            Log.e("error", "Texture dimension is too large: " + width + "x" + height);
            return -1;
        }

        // One byte per pixel, because storage is single-channel GL_LUMINANCE unsigned bytes;
        // 640x480 gives 307200 bytes.
        int capacity = (int) pixels;

        int[] texture_handle = new int[1];

        // Generate the GL Texture.
        GLES20.glGenTextures(1, texture_handle, 0);
        GlUtil.checkGlError("glGenTextures");

        // Id of the generated texture
        int texture = texture_handle[0];

        Ln.d("fc_video", "VideoRenderer.genTexture() - Dimen: %dx%d", width, height);

        MemoryUtil.isMemoryAvailable(capacity);

        Ln.d("fc_video", "VideoRenderer.genTexture() - allocating: %d", capacity);
        ByteBuffer bbuffer = ByteBuffer.allocateDirect(capacity);
        Ln.d("fc_video", "VideoRenderer.genTexture() - allocating done.");
        Ln.d("fc_video", "VideoRenderer.genTexture() - activate...");

        GLES20.glActiveTexture(gltexture);
        GlUtil.checkGlError("glActiveTexture");

        Ln.d("fc_video", "VideoRenderer.genTexture() - bind..., id: %d, size: %dx%d", texture, width, height);

        // Using the texture...
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GlUtil.checkGlError("glBindTexture");

        // Allocate the texture storage
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, bbuffer);
        GlUtil.checkGlError("glTexImage2D");
        // Linear filtering for both minification and magnification, so no mipmaps are needed.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlUtil.checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlUtil.checkGlError("glTexParameteri");
        Ln.d("fc_video", "VideoRenderer.genTexture() - done.");
        return texture;
    }

    /**
     * Moves coordinate 1 down and coordinate 0 up by amount, so both edges shrink toward the
     * center of the texture.
     */
    protected float offsetCoordinate(float c, float amount) {
        return c > 0 ? c - amount : c + amount;
}

} // class TextureViewGLRenderer
