// Stands in for ColorPickerPreference (not served; JitPack only): a preference holding a colour, stored as an int.
// A new colour is persisted and passed to the change listener.
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {
    public ColorPickerPreference(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onColorChanged(int color) {
        if (isPersistent()) persistInt(color);
        callChangeListener(color);
    }
}
