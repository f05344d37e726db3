/*
 * A line that holds other lines. It is described by an Info of name, vendor, description and
 * version, lists the infos of its source and target lines, and hands out a Line for a supported
 * Info.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.Mixer. */
public interface Mixer extends Line {
    class Info {
        private final String name, vendor, description, version;

        /**
         * The constructor is protected, so Info objects come only from subclasses or this package.
         * Its final getters and toString cannot be overridden.
         */
        protected Info(String name, String vendor, String description, String version) {
            this.name = name;
            this.vendor = vendor;
            this.description = description;
            this.version = version;
        }

        public final String getName() { return name; }

        public final String getVendor() { return vendor; }

        public final String getDescription() { return description; }

        public final String getVersion() { return version; }

        @Override public final String toString() { return name + ", version " + version; }
    }

    Info getMixerInfo();

    Line.Info[] getSourceLineInfo();

    Line.Info[] getTargetLineInfo();

    boolean isLineSupported(Line.Info info);

    Line getLine(Line.Info info) throws LineUnavailableException;
}
