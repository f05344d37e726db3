/*
 * A port line, such as a microphone or speaker. Its Info adds a name and a direction to the line
 * class. It offers six shared constants, three sources and three targets, and matches compares all
 * three parts.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.Port. */
public interface Port extends Line {
    class Info extends Line.Info {
        public static final Info MICROPHONE = new Info(Port.class, "MICROPHONE", true);
        public static final Info LINE_IN = new Info(Port.class, "LINE_IN", true);
        public static final Info COMPACT_DISC = new Info(Port.class, "COMPACT_DISC", true);
        public static final Info SPEAKER = new Info(Port.class, "SPEAKER", false);
        public static final Info HEADPHONE = new Info(Port.class, "HEADPHONE", false);
        public static final Info LINE_OUT = new Info(Port.class, "LINE_OUT", false);
        private final String name;
        private final boolean isSource;

        public Info(Class<?> lineClass, String name, boolean isSource) {
            super(lineClass);
            this.name = name;
            this.isSource = isSource;
        }

        public String getName() { return name; }

        public boolean isSource() { return isSource; }

        @Override public boolean matches(Line.Info info) {
            // The casts cannot fail: && stops when super.matches returns false, and it does so
            // unless the argument is an instance of this Info's class. MICROPHONE does not match
            // LINE_IN because the names differ. An Info named SPEAKER with isSource true does not
            // match SPEAKER because the direction differs.
            return super.matches(info) && name.equals(((Info) info).name) && isSource == ((Info) info).isSource;
        }

        @Override public String toString() { return name + (isSource ? " source" : " target") + " port"; }
    }
}
