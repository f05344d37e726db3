/*
 * Base of the control classes. It keeps the Type given at construction, and toString builds its
 * text from that type's name plus " Control", which subclasses extend.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.Control. */
public abstract class Control {
    public static class Type {
        private final String name;

        protected Type(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }

    private final Type type;

    protected Control(Type type) { this.type = type; }

    public Type getType() { return type; }

    @Override public String toString() { return type + " Control"; }
}
