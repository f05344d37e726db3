// Stands in for the FAB library's ActionButton (not served; was on JCenter): a round image button.
package com.software.shell.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ActionButton extends ImageButton {
    public ActionButton(Context context) { super(context); }

    public ActionButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
