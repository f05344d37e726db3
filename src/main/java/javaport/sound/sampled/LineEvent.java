/*
 * Event that a line passes to its listeners. It carries the line as the event source, one of four
 * kinds (open, close, start or stop), and a frame position.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.LineEvent. */
public class LineEvent extends java.util.EventObject {
    public static class Type {
        public static final Type OPEN = new Type("Open"), CLOSE = new Type("Close"), START = new Type("Start"), STOP = new Type("Stop");
        private final String name;

        protected Type(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }

    private final Type type;
    private final long position;

    public LineEvent(Line line, Type type, long position) {
        super(line);
        this.type = type;
        this.position = position;
    }

    /**
     * The cast holds because the constructor accepts only a Line as the source.
     */
    public final Line getLine() { return (Line) getSource(); }

    public final Type getType() { return type; }

    public final long getFramePosition() { return position; }
}
