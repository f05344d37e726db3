/*
 * Groups several controls under one type. getMemberControls returns a clone of the stored array,
 * so callers cannot swap its entries.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.CompoundControl. */
public abstract class CompoundControl extends Control {
    private final Control[] members;

    protected CompoundControl(Control.Type type, Control[] members) {
        super(type);
        this.members = members;
    }

    public Control[] getMemberControls() { return members.clone(); }
}
