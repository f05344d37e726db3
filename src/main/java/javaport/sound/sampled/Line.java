/*
 * A closable audio line. It can be opened, queried for and given controls, and observed through
 * listeners. Its Info names the line's interface, and matches decides whether one description
 * covers another.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.Line. */
public interface Line extends AutoCloseable {
    class Info {
        private final Class<?> lineClass;

        public Info(Class<?> lineClass) { this.lineClass = lineClass; }

        public Class<?> getLineClass() { return lineClass; }

        /**
         * The argument must be an instance of this Info's runtime class, and its line class must
         * equal this one or be a subtype of it. A Line.Info for Line matches a DataLine.Info for
         * SourceDataLine. The reverse fails because a Line.Info is not a DataLine.Info.
         */
        public boolean matches(Info info) { return getClass().isInstance(info) && lineClass.isAssignableFrom(info.getLineClass()); }

        @Override public String toString() { return lineClass.getSimpleName(); }
    }

    Line.Info getLineInfo();

    void open() throws LineUnavailableException;

    @Override void close();

    boolean isOpen();

    Control[] getControls();

    boolean isControlSupported(Control.Type control);

    Control getControl(Control.Type control);

    void addLineListener(LineListener listener);

    void removeLineListener(LineListener listener);
}
