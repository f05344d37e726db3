/*
 * Control whose value is one object out of a set. setValue stores whatever object it is given, and
 * getValues hands out a clone of the value array.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.EnumControl. */
public abstract class EnumControl extends Control {
    private final Object[] values;
    private Object value;

    protected EnumControl(Control.Type type, Object[] values, Object value) {
        super(type);
        this.values = values;
        this.value = value;
    }

    public void setValue(Object value) { this.value = value; }

    public Object getValue() { return value; }

    public Object[] getValues() { return values.clone(); }
}
