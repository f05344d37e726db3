/*
 * Array adapter for spinners whose last list item is a hint: the item stays in the list, but
 * getCount hides it from the count the spinner reads.
 */
package com.tallanix.mobile.android.ui.custom;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SpinnerHintAdapter<T> extends ArrayAdapter<T> {
    public SpinnerHintAdapter(final Context context, final List<T> objects) {
        this(context, android.R.layout.simple_spinner_item, objects);
    }

    public SpinnerHintAdapter(final Context context, final int resource, final List<T> objects) {
        this(context, resource, android.R.layout.simple_spinner_dropdown_item, objects);
    }

    public SpinnerHintAdapter(final Context context, final int resource,
            final int dropdownResource, final List<T> objects) {
        super(context, resource, objects);
        setDropDownViewResource(dropdownResource);
    }

    // The last item serves as the hint and is not counted as a selectable entry
    @Override
    public int getCount() {
        final int count = super.getCount();
        // A list of 4 reports 3, and an empty list stays 0 rather than -1.
        return count > 0 ? count - 1 : count;
    }
}
