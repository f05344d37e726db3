/*
 * Base for animated GL shapes: subclasses supply vertices, indices and the state logic, and this
 * class keeps direct native-order buffers of them plus start and finish times and a weakly held
 * listener. The constructor fills both buffers by calling getVertices and getIndices, so these
 * must work before subclass fields are set. reset hands state back to the subclass through
 * resetState and updateState.
 */
package com.belmevia.sdk.video.gl;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class AnimationBase {
    public interface AnimationListener {
        void onAnimationStarted(AnimationBase animation);
        void onAnimationFinished(AnimationBase animation);
    }

    private long startTime;
    private long endTime;
    private final ShortBuffer shortBuffer;

    private boolean finished = false;
    private boolean started = false;
    private boolean enabled = true;

    /**
     * Held weakly, so a listener with no other references can be collected and then gets no
     * callbacks.
     */
    private WeakReference<AnimationListener> listener = new WeakReference<AnimationListener>(null);

    private FloatBuffer floatBuffer;

    public AnimationBase() {
        super();
        initFloatBuffer();
        this.shortBuffer = ByteBuffer.allocateDirect(getIndices().length * 2).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        this.shortBuffer.put(getIndices()).position(0);
    }

    public int scaleToWidth(int w) {
        // Scales w by half the shape width; for example a shape 1.0 wide with w 640 gives 320.
        float fw = (float) w * (getWidth() / 2f);

        return (int) fw;
    }

    public int scaleToHeight(int h) {
        float fh = (float) h * (getHeight() / 2f);

        return (int) fh;
    }

    public void setListener(AnimationListener listener) {
        this.listener = new WeakReference<AnimationBase.AnimationListener>(listener);
    }


    protected boolean isRunning() {
        return started && !finished;
    }

    protected boolean isFinished() {
        return finished;
    }

    public final void reset() {
        resetState();

        updateState();
    }

    protected abstract void resetState();



    public void start() {
        if (started)
            return;

        this.startTime = System.currentTimeMillis();
        started = true;

        if (listener.get() != null) {
            listener.get().onAnimationStarted(this);
        }
    }

    protected abstract short[] getIndices();

    protected abstract float[] getVertices();

    public float getHeight() {
        // Reads indices 1 and 4 here, and 0 and 6 for the width, so getVertices must return at
        // least seven floats.
        return Math.abs(getVertices()[1] - getVertices()[4]);
    }

    public float getWidth() {
        return Math.abs(getVertices()[0] - getVertices()[6]);
    }

    protected long getElapsedTime() {
        // After finish the value is fixed at the finish time; before start, startTime is 0, so the
        // raw clock is returned.
        long res = finished ? endTime - startTime : System.currentTimeMillis() - startTime;

        return res;
    }

    protected ShortBuffer getShortBuffer() {
        return this.shortBuffer;
    }

    protected FloatBuffer getFloatBuffer() {
        return this.floatBuffer;
    }

    protected void initFloatBuffer() {
        // The buffer is sized once from the first vertex count; later calls rewrite it and must
        // not return more floats than that.
        if (this.floatBuffer == null) {
            this.floatBuffer = ByteBuffer.allocateDirect(getVertices().length * 4).order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        this.floatBuffer.rewind();
        this.floatBuffer.put(getVertices()).position(0);
    }

    protected void finish() {
        // Only a running animation finishes, so repeated calls notify the listener once.
        if (!isRunning())
            return;

        endTime = System.currentTimeMillis();
        this.finished = true;

        if (listener.get() != null) {
            listener.get().onAnimationFinished(this);
        }
    }

    protected boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected abstract void updateState();


}
