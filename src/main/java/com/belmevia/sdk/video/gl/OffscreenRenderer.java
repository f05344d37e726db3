/*
 * Converts NV12 frames to RGBA on the CPU, uploads them as a texture, draws that through a
 * GPUImage filter into an off-screen EGL surface and reads the result back through a pixel pack
 * buffer. draw is the per-frame entry point: it rebuilds the context, surface, pack buffer and
 * filter when the frame size changes, makes the surface current, then runs queued tasks such as
 * filter changes before drawing. GL work queued by post and setFilter therefore happens only
 * inside the next draw, on the thread calling draw. stop makes draw return null until resume;
 * release frees GL objects and EGL.
 */
package com.belmevia.sdk.video.gl;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;

import com.belmevia.lib.android.nativecodecs.NativeCodecs;
import com.belmevia.lib.android.nativegl.jni.NativeGL;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.internal.opengl.egl.EglContext;
import com.belmevia.sdk.internal.opengl.egl.EglSurface;
import com.belmevia.sdk.internal.opengl.egl.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class OffscreenRenderer {
    /**
     * Returned to callers and reused as the output of the next readPixels when its size still
     * fits, so a caller holding it sees it overwritten by the next frame.
     */
    private ByteBuffer lastFrame;

    private int					outWidth, outHeight; // output size, swapped for 90/270 degree rotations
    private GPUImageFilter filter;
    /**
     * -1 makes OpenGlUtils.loadTexture create a new texture; any other value is updated in place.
     */
    private int textureId                       = -1;
    /**
     * Single pixel pack buffer id, regenerated by setupPboBuffer whenever the frame size changes.
     */
    private int[]				                pboIds                = new int[1];
    private Rotation rotation = Rotation.NORMAL;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Tasks queued by post, run at the start of each draw once the surface is current.
     */
    private ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();

    private int width = 0;
    private int height = 0;

    private boolean stopped = false;

    /**
     * Full-screen quad as x,y pairs in triangle-strip order.
     */
    static final float QUAD_VERTICES[] = {-1.0f, -1.0f,
                                                    1.0f, -1.0f,
                                                    -1.0f, 1.0f,
                                                    1.0f, 1.0f};

    /**
     * NV12 input staging area of width*height*1.5 bytes.
     */
    private ByteBuffer yuvBuffer;
    /**
     * Converted RGBA pixels, four bytes each, uploaded as the texture.
     */
    private ByteBuffer rgbaBuffer;



    /**
     * Counts frames that reached conversion; used only to log timing on every 100th frame.
     */
    private int frameCount;

    public OffscreenRenderer(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        vertexBuffer = java.nio.ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
            .order(java.nio.ByteOrder.nativeOrder())
            .asFloatBuffer();
        vertexBuffer.put(QUAD_VERTICES).position(0);

        // Sized to the rotation table's length and filled by setRotation.
        texCoordBuffer = java.nio.ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
            .order(java.nio.ByteOrder.nativeOrder())
            .asFloatBuffer();
        setRotation(rotation, flipHorizontal, flipVertical);


        // Queued, not applied: the filter is only initialised inside the first draw, once a GL
        // context exists.
        setFilter(new GPUImageFilter());


    }

    private void setupPboBuffer(int width ,int height) {
        Ln.d("tmp","OffscreenRenderer.setupPboBuffer() - delete current buffer (if set)");
        // Deleting first drops the buffer from a previous size; GL ignores id 0 on the first call.
        GLES30.glDeleteBuffers(1, pboIds, 0);
        GlUtil.checkGlError("glDeleteBuffers");

        Ln.d("tmp","OffscreenRenderer.setupPboBuffer() - generate new buffer...");
        GLES30.glGenBuffers(1, pboIds, 0);
        GlUtil.checkGlError("glGenBuffers");
        Ln.d("tmp","OffscreenRenderer.setupPboBuffer() - generate new buffer... - done");

        Ln.d("tmp","OffscreenRenderer.setupPboBuffer() - bind buffer...");
        allocatePboBuffer(width, height);
        Ln.d("tmp","OffscreenRenderer.setupPboBuffer() - bind buffer... - done.");
    }

    public void resume() {
        stopped = false;
    }

    public void stop() {
        stopped = true;
    }


    private void releaseEgl() {
        Ln.d("tmp", "GlOffscreenRenderer.releaseEgl()");
        if(eglSurface != null) {
            eglSurface.release();
        }

        if(eglContext != null) {
            eglContext.release();
        }
    }

    private void resizeBuffers(int width, int height) {
        int rgbsize = width * height * 4;
        // NV12 holds a full Y plane plus a half-size interleaved UV plane: 640x480 needs 460800
        // bytes, against 1228800 for RGBA.
        int yuvsize = (int)(width * height * 1.5);
        // Reallocated only when the size changes, so frames of the same size reuse the buffers.
        if(yuvBuffer == null || yuvBuffer.capacity() != yuvsize) {
            Ln.d("tmp", "OffscreenRenderer.resizeBuffers() - size: %dx%d", width, height);
            yuvBuffer = ByteBuffer.allocateDirect(yuvsize);
        }

        if(rgbaBuffer == null || rgbaBuffer.capacity() != rgbsize) {
            rgbaBuffer = ByteBuffer.allocateDirect(rgbsize);
        }
    }



    public void init(int width, int height) {
        Ln.d("tmp", "GlOffscreenRenderer.init() - size: %dx%d", width, height);

        // The previous context and surface are released before new ones are created at the new
        // size.
        releaseEgl();
        eglContext = new EglContext(null, 2);
        eglSurface = new EglSurface(eglContext, width, height);

        resizeBuffers(width, height);

        this.width = width;
        this.height = height;

        if(rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            this.outWidth = height; this.outHeight = width;
        } else {
            this.outWidth = width; this.outHeight = height;
        }
    }

    public void release() {
        stopped = true;

        // These GL calls act on the current context, so they run before releaseEgl tears it down.
        GLES30.glDeleteBuffers(1, pboIds, 0);
        GlUtil.checkGlError("glDeleteBuffers");


        filter.destroy();
        GlUtil.checkGlError(" _filter.destroy()");
        GLES30.glDeleteTextures(1, new int[]{ textureId },0);
        textureId = -1;

        releaseEgl();
    }

    private EglContext eglContext;
    private EglSurface eglSurface;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ByteBuffer readPixels(int width, int height)
    {
        // Respecifies the pack buffer's storage of width*height*4 bytes on every read.
        allocatePboBuffer(width, height);
        ByteBuffer buffer = null;

        GLES30.glClearColor(0.f, 0.f, 0.f, 1.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

        GLES30.glReadBuffer(GLES30.GL_BACK);
        GlUtil.checkGlError("glReadBuffer");

        // The buffer stays bound from here through the map and unmap below.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[0]);
        GlUtil.checkGlError("glBindBuffer");

        long t0 = System.currentTimeMillis();
        this.filter.onDraw(textureId, vertexBuffer, texCoordBuffer);

        // glFinish waits until drawing completes, so the read sees the finished frame.
        GLES30.glFinish();

        GlUtil.checkGlError("glFinish");

        // reads into the bound pixel pack buffer (offset 0)
        NativeGL.instance().glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 0);
        GlUtil.checkGlError("glReadPixelsPBO");
        // Maps the packed pixels for CPU reading; 640x480 maps 1228800 bytes.
        buffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER,0, width * 4 * height, GLES30.GL_MAP_READ_BIT);
        buffer.order(ByteOrder.nativeOrder());

        GlUtil.checkGlError("glMapBufferRange");

        // The pixels are copied out because the mapping is invalid after glUnmapBuffer; lastFrame
        // is reused when its size matches.
        ByteBuffer out = (lastFrame != null && lastFrame.capacity() == width * 4 * height)
                ? lastFrame : ByteBuffer.allocateDirect(width * 4 * height).order(ByteOrder.nativeOrder());
        out.clear();
        out.put(buffer);
        out.rewind();
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        GlUtil.checkGlError("glUnmapBuffer");

        return out;

    }

    protected void runPendingTasks() {
        // Tasks posted while this loop runs are also run before draw continues.
        while(!pendingTasks.isEmpty()) {
            Runnable r = pendingTasks.poll();
            if(r != null)
                r.run();
        }
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        Ln.d("tmp", "GlOffscreenRenderer.setRotation() - rotation: %s, flipHorizontal: %b, flipVertical: %b", rotation, flipHorizontal, flipVertical);
        // the requested rotation is ignored, texture coordinates always use NORMAL
        this.rotation = Rotation.NORMAL;
        float[] textureCords = TextureRotationUtil.getRotation(this.rotation, flipHorizontal, flipVertical);
        texCoordBuffer.put(textureCords).position(0);
    }

    /**
     * The swap runs inside the next draw: the old filter is destroyed, and the new one is
     * initialised and given the current width and height.
     */
    public void setFilter(final GPUImageFilter filter) {

        post(new Runnable() {
            @Override
            public void run() {
                Ln.d("tmp", "GlOffscreenRenderer.setFilter().run() - filter: %s (%s@%s), this: %s"
                        , filter
                        , filter.getClass()
                        , Integer.toHexString(System.identityHashCode(filter))
                        , OffscreenRenderer.this);
                if (OffscreenRenderer.this.filter != null) {
                    OffscreenRenderer.this.filter.destroy();
                }
                OffscreenRenderer.this.filter = filter;

                OffscreenRenderer.this.filter.ifNeedInit();
                GLES30.glUseProgram(OffscreenRenderer.this.filter.getProgram());
                OffscreenRenderer.this.filter.onOutputSizeChanged(width, height);
            }
        });
    }

    public void post(Runnable r) {
        if(r == null)
            return;
        pendingTasks.add(r);
    }

    /**
     * Builds diagnostic text from GL, EGL and device strings; it needs a current context.
     */
    private String gatherGlInfo() {
        String vendor = GLES30.glGetString(GLES30.GL_VENDOR);
        String version = GLES30.glGetString(GLES30.GL_VERSION);
        String renderer = GLES30.glGetString(GLES30.GL_RENDERER);
        String ext = GLES30.glGetString(GLES30.GL_EXTENSIONS);
        ext = formatInfo(ext);

        String evendor = eglContext.queryString(EGL14.EGL_VENDOR);
        String eversion = eglContext.queryString(EGL14.EGL_VERSION);
        String clientApi = eglContext.queryString(EGL14.EGL_CLIENT_APIS);
        String evext = eglContext.queryString(EGL14.EGL_EXTENSIONS);
        evext = formatInfo(evext);

        String mfgr = Build.MANUFACTURER;
        String brand  = Build.BRAND;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String build = Build.DISPLAY;

        GlUtil.checkGlError("getharGlInfo()");
        StringBuilder b = new StringBuilder();
        b.append("===== GL Information =====\n");
        b.append("vendor    : " + vendor + "\n");
        b.append("version   : " + version + "\n");
        b.append("renderer  : " + renderer + "\n");
        b.append("extensions:\n");
        b.append(ext);

        b.append("\n===== EGL Information =====\n");
        b.append("vendor    : " + evendor + "\n");
        b.append("version   : " + eversion + "\n");
        b.append("client API: " + clientApi + "\n");
        b.append("extensions:\n");
        b.append(evext);

        b.append("\n===== System Information =====\n");
        b.append("mfgr      : " + mfgr + "\n");
        b.append("brand     : " + brand + "\n");
        b.append("model     : " + model + "\n");
        b.append("release   : " + release + "\n");
        b.append("build     : " + build + "\n");

        return b.toString();
    }


    public ByteBuffer draw(byte[] data, int width, int height) {
        // A stopped renderer skips all GL work and returns null instead of a frame.
        if(stopped) {
            Ln.w("tmp", "* * * Warning: GlOffscreenRenderer.draw() - stopped");
            return null;
        }

        // A size change rebuilds the context, surface and pack buffer; textureId goes back to -1
        // so a new texture is made in the new context, and the current filter is queued again to
        // re-initialise there.
        if(eglSurface == null  || width != this.width || height != this.height) {
            init(width, height);
            eglSurface.makeCurrent();
            GlUtil.checkGlError("makeCurrent()");

            setupPboBuffer(width, height);
            GlUtil.checkGlError("setupPboBuffer()");
            textureId = -1;
            if(filter != null) {
                setFilter(filter);
            }
            String info = gatherGlInfo();
            GlUtil.checkGlError("gatherGlInfo()");
            Ln.d("tmp", "TestActivity.roundtrip() - info : %s", info);

        } else {
            eglSurface.makeCurrent();
            GlUtil.checkGlError("makeCurrent()");
        }

        // Pending tasks, including a filter re-queued above, run only now that the surface is
        // current.
        runPendingTasks();


        resizeBuffers(width, height);

        // Rewinding lets each frame overwrite the staging buffers from the start.
        yuvBuffer.rewind();
        rgbaBuffer.rewind();

        // A frame larger than width*height*1.5 bytes is dropped with null rather than overflowing
        // the buffer.
        if(yuvBuffer.remaining() < data.length) {
            Ln.d("tmp", "GlOffscreenRenderer.draw() - data: %d, w: %d, h: %d, buffer: %d", data.length, width, height, yuvBuffer.remaining());
            Ln.w("tmp", "* * * Warning: GlOffscreenRenderer.draw() - buffer size mismatch -> this frame is likely from a previous resoluition");
            return null;
        }

        yuvBuffer.put(data);
        long t0 = System.currentTimeMillis();
        int res = NativeCodecs.instance().nv12_to_argb_buffered(yuvBuffer, rgbaBuffer, width, height);
        if((frameCount % 100) == 0) {
            Ln.d("tmp", "OffscreenRenderer.draw() - YUV -> RGBA, res: %d, duration: %dms, thread: %s", res, (System.currentTimeMillis() - t0), Thread.currentThread());
        }
        rgbaBuffer.rewind();
        // Passing the previous textureId lets loadTexture update the existing texture after the
        // first frame.
        textureId = OpenGlUtils.loadTexture(rgbaBuffer.asIntBuffer(), width, height, textureId);

        try {

            // Exceptions from the draw and read-back are printed and the frame returns null,
            // though it is still counted.
            lastFrame = readPixels(width, height);

            GlUtil.checkGlError("runTextureTest");

        } catch (Exception e) {
            e.printStackTrace();
            ++frameCount;
            return null;
        }


        ++frameCount;
        return lastFrame;
    }

    /**
     * Binds, sizes and then unbinds the pack buffer, leaving binding 0 so later calls bind it
     * explicitly.
     */
    private void allocatePboBuffer(int width, int height) {
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[0]);
        GlUtil.checkGlError("glBindBuffer");
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, width * height * 4, null, GLES30.GL_DYNAMIC_READ);
        GlUtil.checkGlError("glReadBuffer");
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        GlUtil.checkGlError("glBindBuffer");
    }

    private String formatInfo(String s) {
        // Splits a space-separated extension list and returns it sorted, one indented name per
        // line.
        String[] info = s.split(" ");
        Arrays.sort(info);
        StringBuilder b = new StringBuilder();

        for(int i = 0; i < info.length; ++i) {
            b.append("  ");
            b.append(info[i]);
            b.append("\n");
        }

        s = b.toString();
        return s;
    }


}
