/*
 * Backs the port's audio lines with Android devices through one shared mixer. Ports come from
 * getLine as single shared objects, while each data line request builds a new playback or
 * recording line that opens its device only in open. A data line's samples pass through convert,
 * which maps the line's layout to the device's, and scale, which multiplies them by the line's own
 * control, its mute and its port's factor. Writes convert before scaling and reads scale before
 * converting, so scale always works on device layout. BaseLine carries the open flag, control list
 * and listener events for every line, the mixer included.
 */
package javaport.sound.sampled;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

/** The port's one mixer: source lines on AudioTrack, target lines on AudioRecord, a speaker and a microphone port whose volume and mute apply to those lines. */
class AndroidMixer extends BaseLine implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Android", "Android", "AudioTrack and AudioRecord", "1.0") { };
    /**
     * Created lazily in get() under the class lock, so concurrent first calls still share one
     * mixer.
     */
    private static AndroidMixer instance;
    /**
     * Both ports are built once per mixer and read by every data line on each write or read, so a
     * volume or mute change applies to the next buffer of all lines on that side.
     */
    private final Speaker speaker = new Speaker(Port.Info.SPEAKER), microphone = new Speaker(Port.Info.MICROPHONE);

    private AndroidMixer() { super(new Line.Info(Mixer.class)); }

    static synchronized AndroidMixer get() {
        if (instance == null) instance = new AndroidMixer();
        return instance;
    }

    @Override public Mixer.Info getMixerInfo() { return INFO; }

    @Override public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {new DataLine.Info(SourceDataLine.class, null), Port.Info.MICROPHONE};
    }

    @Override public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] {new DataLine.Info(TargetDataLine.class, null), Port.Info.SPEAKER};
    }

    /**
     * A request is supported when it matches any entry of either list, so the side a port is
     * listed on does not affect lookup.
     */
    @Override public boolean isLineSupported(Line.Info info) {
        for (Line.Info i : getSourceLineInfo()) if (info.matches(i)) return true;
        for (Line.Info i : getTargetLineInfo()) if (info.matches(i)) return true;
        return false;
    }

    @Override public Line getLine(Line.Info info) throws LineUnavailableException {
        // Without a format in the request the line gets 8 kHz, 16-bit, mono, signed, little-endian
        // PCM; a request with several formats uses the first.
        AudioFormat[] f = info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0];
        AudioFormat format = f.length > 0 ? f[0] : new AudioFormat(8000f, 16, 1, true, false);
        // Ports are checked first and returned as the shared instances; data line classes are
        // compared exactly, so a subinterface of either falls through to the exception.
        if (info.matches(Port.Info.SPEAKER)) return speaker;
        if (info.matches(Port.Info.MICROPHONE)) return microphone;
        if (info.getLineClass() == SourceDataLine.class) return new Playback(format);
        if (info.getLineClass() == TargetDataLine.class) return new Recording(format);
        throw new IllegalArgumentException("Line unsupported: " + info);
    }

    /** A port: volume (0..1) and mute, applied to the data lines on its side. */
    static class Speaker extends BaseLine implements Port {
        /**
         * Linear volume from 0 (silent) to 1 (unchanged), starting at 1.
         */
        final FloatControl volume = new FloatControl(FloatControl.Type.VOLUME, 0f, 1f, 1f, "") { };
        final BooleanControl mute = new BooleanControl(BooleanControl.Type.MUTE, false) { };

        Speaker(Port.Info info) {
            super(info);
            controls.add(volume);
            controls.add(mute);
        }

        /**
         * Mute wins over volume: a muted port gives 0 whatever the volume, silencing every line on
         * that side.
         */
        float factor() { return mute.getValue() ? 0f : volume.getValue(); }
    }

    /** A data line of 8 or 16 bit PCM; scales the samples by the line's and its port's volume. */
    abstract class Data extends BaseLine implements DataLine {
        protected AudioFormat format;
        protected int bufferSize;
        protected boolean running;
        protected long frames;
        /**
         * The line's own mute, separate from its port's mute; either one silences the line.
         */
        final BooleanControl mute = new BooleanControl(BooleanControl.Type.MUTE, false) { };

        Data(Class<?> lineClass, AudioFormat format) {
            super(new DataLine.Info(lineClass, format));
            this.format = format;
            controls.add(mute);
        }

        /**
         * Linear factor from the subclass's own control, multiplied with the port factor in scale.
         */
        abstract float gain();

        /**
         * The port whose factor also applies: the speaker for playback, the microphone for
         * recording.
         */
        abstract Speaker port();

        @Override public void open() throws LineUnavailableException { open(format, AudioSystem.NOT_SPECIFIED); }

        public void open(AudioFormat format) throws LineUnavailableException { open(format, AudioSystem.NOT_SPECIFIED); }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            if (!format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) && format.getSampleSizeInBits() != 8) {
                throw new LineUnavailableException("not PCM: " + format);
            }
            this.format = format;
            // Lines of 8 bits open the device as 8-bit PCM; all others open it as 16-bit PCM.
            int rate = (int) format.getSampleRate(), enc = format.getSampleSizeInBits() == 8
                    ? android.media.AudioFormat.ENCODING_PCM_8BIT : android.media.AudioFormat.ENCODING_PCM_16BIT;
            // The buffer is the largest of the requested size, the device minimum and one frame.
            // NOT_SPECIFIED (-1) loses to the device minimum, and a negative error from the
            // minimum query still leaves one frame. Example: request -1, minimum 640, frame 2
            // gives 640.
            this.bufferSize = Math.max(bufferSize, Math.max(minBuffer(rate, format.getChannels(), enc), format.getFrameSize()));
            // The device opens before super.open, so a LineUnavailableException leaves the line
            // closed with no OPEN event.
            openDevice(rate, format.getChannels(), enc, this.bufferSize);
            super.open();
        }

        abstract int minBuffer(int rate, int channels, int encoding);

        abstract void openDevice(int rate, int channels, int encoding, int size) throws LineUnavailableException;

        /** Turns the line's samples into the device's (unsigned 8 bit, little-endian 16 bit), and back. */
        void convert(byte[] b, int off, int len) {
            // The device takes 8-bit samples unsigned, so flipping the top bit maps signed to
            // unsigned: 0x80 (-128) becomes 0x00 and 0x00 becomes 0x80. Both branches are their
            // own inverse, which lets write and read share this method.
            if (format.getSampleSizeInBits() == 8 && format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
                for (int i = off; i < off + len; i++) b[i] ^= (byte) 0x80;
            } else if (format.getSampleSizeInBits() == 16 && format.isBigEndian()) {
                // Big-endian 16-bit pairs are swapped into the device's little-endian order; a
                // trailing odd byte is left alone.
                for (int i = off; i + 1 < off + len; i += 2) {
                    byte t = b[i];
                    b[i] = b[i + 1];
                    b[i + 1] = t;
                }
            }
        }

        /** Scales samples in the device's format. */
        void scale(byte[] b, int off, int len) {
            float f = mute.getValue() ? 0f : gain() * port().factor();
            // At full volume with nothing muted the bytes pass through untouched, with no
            // rounding.
            if (f == 1f) return;
            if (format.getSampleSizeInBits() != 16) {
                for (int i = off; i < off + len; i++) {
                    // Unsigned 8-bit samples center on 128: 0xC0 (64 above center) at factor 0.5
                    // becomes 128 + 32 = 0xA0. Results are clamped to the byte range.
                    b[i] = (byte) (128 + Math.max(-128, Math.min(127, Math.round(((b[i] & 0xff) - 128) * f))));
                }
                return;
            }
            for (int i = off; i + 1 < off + len; i += 2) {
                int hi = i + 1, lo = i;
                // In the little-endian pair the high byte keeps its sign through the shift and the
                // low byte is masked. Example: lo 0x00, hi 0x40 is 16384; at 0.5 it becomes 8192,
                // written back as hi 0x20, lo 0x00. Gain above 1 clamps to the 16-bit range.
                int s = Math.max(-32768, Math.min(32767, Math.round(((b[hi] << 8) | (b[lo] & 0xff)) * f)));
                b[hi] = (byte) (s >> 8);
                b[lo] = (byte) s;
            }
        }

        @Override public void start() {
            // Here start only sets the flag and fires START; the subclasses start their device
            // before calling this.
            running = true;
            event(LineEvent.Type.START);
        }

        @Override public void stop() {
            running = false;
            event(LineEvent.Type.STOP);
        }

        @Override public void drain() { }

        @Override public boolean isRunning() { return running; }

        @Override public boolean isActive() { return running; }

        @Override public AudioFormat getFormat() { return format; }

        @Override public int getBufferSize() { return bufferSize; }

        @Override public int available() { return bufferSize; }

        /**
         * The frame count is cut to int here; getLongFramePosition gives the full value.
         */
        @Override public int getFramePosition() { return (int) frames; }

        @Override public long getLongFramePosition() { return frames; }
    }

    /** A source line: writes go to an AudioTrack on the voice call stream. */
    class Playback extends Data implements SourceDataLine {
        /**
         * Master gain in decibels from -80 to +6, starting at 0, which leaves samples unchanged.
         */
        final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0f, "dB") { };
        private AudioTrack track;

        Playback(AudioFormat format) {
            super(SourceDataLine.class, format);
            // Index 0 puts the line's gain ahead of its mute in getControls.
            controls.add(0, gain);
        }

        /**
         * Converts decibels to linear amplitude: 0 dB gives 1, -6 dB about 0.5, +6 dB about 2, -80
         * dB 0.0001.
         */
        @Override float gain() { return (float) Math.pow(10, gain.getValue() / 20); }

        @Override Speaker port() { return speaker; }

        @Override int minBuffer(int rate, int channels, int encoding) {
            return AudioTrack.getMinBufferSize(rate, channels == 2 ? android.media.AudioFormat.CHANNEL_OUT_STEREO
                    : android.media.AudioFormat.CHANNEL_OUT_MONO, encoding);
        }

        @Override void openDevice(int rate, int channels, int encoding, int size) throws LineUnavailableException {
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, rate, channels == 2 ? android.media.AudioFormat.CHANNEL_OUT_STEREO
                    : android.media.AudioFormat.CHANNEL_OUT_MONO, encoding, size, AudioTrack.MODE_STREAM);
            // An uninitialized track is released and the open is aborted, so super.open never runs
            // and the line stays closed.
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                throw new LineUnavailableException("AudioTrack not initialized for " + format);
            }
        }

        @Override public int write(byte[] b, int off, int len) {
            // Writing to a closed line returns 0 without touching the device.
            if (!open) return 0;
            // Only whole frames are written: 7 bytes of 16-bit mono become 6.
            len -= len % format.getFrameSize();
            // Conversion and scaling work on a copy, so the caller's buffer stays as passed.
            byte[] copy = java.util.Arrays.copyOfRange(b, off, off + len);
            convert(copy, 0, len);
            scale(copy, 0, len);
            int n = track.write(copy, 0, len);
            // Frames are counted only from bytes the track accepted; a negative error code is
            // returned as 0.
            if (n > 0) frames += n / format.getFrameSize();
            return Math.max(n, 0);
        }

        @Override public void start() {
            // The null check lets start on an unopened line just set the flag and fire the event.
            if (track != null) track.play();
            super.start();
        }

        @Override public void stop() {
            // Pausing keeps queued audio for the next start; flush is what discards it.
            if (track != null) track.pause();
            super.stop();
        }

        @Override public void flush() { if (track != null) track.flush(); }

        @Override public void close() {
            // The track is released and nulled so later start, stop and flush skip the device.
            if (track != null) track.release();
            track = null;
            running = false;
            super.close();
        }
    }

    /** A target line: reads come from an AudioRecord on the voice communication source. */
    class Recording extends Data implements TargetDataLine {
        /**
         * Linear capture volume from 0 to 1, starting at 1.
         */
        final FloatControl volume = new FloatControl(FloatControl.Type.VOLUME, 0f, 1f, 1f, "") { };
        private AudioRecord record;

        Recording(AudioFormat format) {
            super(TargetDataLine.class, format);
            controls.add(0, volume);
        }

        @Override float gain() { return volume.getValue(); }

        @Override Speaker port() { return microphone; }

        @Override int minBuffer(int rate, int channels, int encoding) {
            return AudioRecord.getMinBufferSize(rate, channels == 2 ? android.media.AudioFormat.CHANNEL_IN_STEREO
                    : android.media.AudioFormat.CHANNEL_IN_MONO, encoding);
        }

        @Override void openDevice(int rate, int channels, int encoding, int size) throws LineUnavailableException {
            try {
                // Exceptions from the AudioRecord constructor become LineUnavailableException, as
                // in the uninitialized case below.
                record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, rate, channels == 2
                        ? android.media.AudioFormat.CHANNEL_IN_STEREO : android.media.AudioFormat.CHANNEL_IN_MONO, encoding, size);
            } catch (RuntimeException e) {
                throw new LineUnavailableException(e.toString());
            }
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new LineUnavailableException("AudioRecord not initialized for " + format);
            }
        }

        @Override public int read(byte[] b, int off, int len) {
            // Reading before start or after stop returns 0 at once instead of blocking on the
            // device.
            if (!open || !running) return 0;
            // The requested length is rounded down to whole frames before the device read.
            int n = record.read(b, off, len - len % format.getFrameSize());
            if (n <= 0) return 0;
            // The device delivers its own layout, so scaling runs first and conversion to the
            // line's layout runs last.
            scale(b, off, n);
            convert(b, off, n);
            frames += n / format.getFrameSize();
            return n;
        }

        @Override public void start() {
            if (record != null) record.startRecording();
            super.start();
        }

        @Override public void stop() {
            if (record != null) record.stop();
            super.stop();
        }

        /**
         * Recording keeps no queue of its own, so flush has nothing to discard.
         */
        @Override public void flush() { }

        @Override public void close() {
            // Released and nulled so later start and stop skip the device.
            if (record != null) record.release();
            record = null;
            running = false;
            super.close();
        }
    }
}

/** Open state, controls and listeners shared by the lines. */
abstract class BaseLine implements Line {
    private final Line.Info info;
    protected final List<Control> controls = new ArrayList<>();
    private final List<LineListener> listeners = new ArrayList<>();
    protected boolean open;

    BaseLine(Line.Info info) { this.info = info; }

    @Override public Line.Info getLineInfo() { return info; }

    /**
     * OPEN fires after the flag is set, so listeners already see isOpen true.
     */
    @Override public void open() throws LineUnavailableException { open = true; event(LineEvent.Type.OPEN); }

    @Override public void close() {
        // CLOSE fires only when the line was open, so closing twice gives one event.
        if (open) event(LineEvent.Type.CLOSE);
        open = false;
    }

    @Override public boolean isOpen() { return open; }

    @Override public Control[] getControls() { return controls.toArray(new Control[0]); }

    @Override public boolean isControlSupported(Control.Type type) { return findControl(type) != null; }

    @Override public Control getControl(Control.Type type) {
        Control c = findControl(type);
        if (c == null) throw new IllegalArgumentException("Unsupported control type: " + type);
        return c;
    }

    private Control findControl(Control.Type type) {
        // Types are compared by identity, so a control is found only through the same Type
        // instance it was built with.
        for (Control c : controls) if (c.getType() == type) return c;
        return null;
    }

    @Override public void addLineListener(LineListener l) { listeners.add(l); }

    @Override public void removeLineListener(LineListener l) { listeners.remove(l); }

    protected void event(LineEvent.Type type) {
        // Iterating a copy lets a listener add or remove listeners during update; each listener
        // gets its own event at position 0.
        for (LineListener l : new ArrayList<>(listeners)) l.update(new LineEvent(this, type, 0));
    }
}
