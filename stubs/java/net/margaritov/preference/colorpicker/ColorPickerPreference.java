// Stands in for ColorPickerPreference (not served; JitPack only): a preference holding a colour, stored as an int.
// A tap shows a dialog with a few colours; the one chosen goes through onColorChanged (persisted, passed to the change
// listener, shown as a swatch and its name). Leaving the dialog with Back changes nothing.
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ColorPickerPreference extends Preference {
    private static final String[] NAMES = {"Blue", "Green", "Red", "Orange", "Purple", "Grey"};
    private static final int[] COLORS = {0xff1e88e5, 0xff43a047, 0xffe53935, 0xfffb8c00, 0xff8e24aa, 0xff757575};
    private int color = COLORS[0];

    public ColorPickerPreference(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext()).setTitle(getTitle())
                .setItems(NAMES, (dialog, which) -> onColorChanged(COLORS[which])).show();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame == null) return;
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        frame.removeAllViews();
        frame.addView(swatch, new ViewGroup.LayoutParams(size, size));
        frame.setVisibility(View.VISIBLE);
    }

    public void onColorChanged(int color) {
        if (isPersistent()) persistInt(color);
        this.color = color;
        int i = 0;
        while (i < COLORS.length && COLORS[i] != color) i++;
        setSummary(i < COLORS.length ? NAMES[i] : String.format("#%06X", color & 0xffffff));
        callChangeListener(color);
    }
}
