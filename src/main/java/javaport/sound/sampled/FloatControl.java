/*
 * Control over a bounded float setting such as gain, volume, pan, balance or sample rate. It keeps
 * its limits and units fixed and its value changeable. The constructor stores the initial value as
 * given. Later changes go through setValue, which throws on out-of-range values, and toString
 * appends the value and its units.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.FloatControl. */
public abstract class FloatControl extends Control {
    public static class Type extends Control.Type {
        public static final Type MASTER_GAIN = new Type("Master Gain"), VOLUME = new Type("Volume"), PAN = new Type("Pan"),
                BALANCE = new Type("Balance"), SAMPLE_RATE = new Type("Sample Rate");

        protected Type(String name) { super(name); }
    }

    private final float minimum, maximum;
    private final String units;
    private float value;

    protected FloatControl(Type type, float minimum, float maximum, float initialValue, String units) {
        super(type);
        this.minimum = minimum;
        this.maximum = maximum;
        this.value = initialValue;
        this.units = units;
    }

    public void setValue(float newValue) {
        // Both bounds are inclusive. With minimum -80 and maximum 6, setValue(6) is accepted,
        // while 6.5 or -80.5 throws and leaves the old value in place.
        if (newValue < minimum || newValue > maximum) throw new IllegalArgumentException("value " + newValue + " out of range");
        value = newValue;
    }

    public float getValue() { return value; }

    public float getMinimum() { return minimum; }

    public float getMaximum() { return maximum; }

    public String getUnits() { return units; }

    @Override public String toString() { return super.toString() + " with current value: " + value + " " + units; }
}
