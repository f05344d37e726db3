/*
 * Holds one on/off setting of a line under a Type, whose shared constants name the mute and reverb
 * switches. The flag is set at construction, then read and written with no checks, and toString
 * appends its current value.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.BooleanControl. */
public abstract class BooleanControl extends Control {
    public static class Type extends Control.Type {
        public static final Type MUTE = new Type("Mute"), APPLY_REVERB = new Type("Apply Reverb");

        protected Type(String name) { super(name); }
    }

    private boolean value;

    protected BooleanControl(Type type, boolean initialValue) {
        super(type);
        value = initialValue;
    }

    public void setValue(boolean value) { this.value = value; }

    public boolean getValue() { return value; }

    @Override public String toString() { return super.toString() + " with current value: " + value; }
}
