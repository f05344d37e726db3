/*
 * Controls one call history row. On construction it looks up the line indicator, the back view,
 * the line text and the expand section in the row's view, and it exposes them through getters for
 * the code that fills them. It keeps an expanded flag that each tap flips to show or hide the
 * expand section. A long press opens the dialog built for this controller.
 */
package com.tallanix.mobile.android.data.callhistory;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemCallController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.dialogs.CallHistoryItemDialogBuilder;

/**
 * A call history row: the board's call row with the line's colour marks and name, and a button
 * section that a tap opens and closes.
 */
public class CallHistoryItemController extends SCBoardListItemCallController {

    private final View _lineIndicator;
    private final View _backview;
    private final TextView _textLine;
    private final View _sectionExpand;
    /**
     * Starts false, and only onMainViewClick changes it, so the section's visibility always
     * follows the last tap.
     */
    private boolean _expanded;

    public CallHistoryItemController(final View itemView, final SCViewDescription vd, final SCBoardEventData data) {
        super(itemView, vd, data);
        _lineIndicator = itemView.findViewById(R.id.sw_callhistory_line_indicator);
        _backview = itemView.findViewById(R.id.sw_callhistory_backview);
        _textLine = (TextView) itemView.findViewById(R.id.sw_callhistory_line);
        _sectionExpand = itemView.findViewById(R.id.sw_callhistory_expand);
    }

    public View getLineIndicator() {
        return _lineIndicator;
    }

    public View getBackview() {
        return _backview;
    }

    public TextView getTextLine() {
        return _textLine;
    }

    public View getSectionExpand() {
        return _sectionExpand;
    }

    public boolean isExpandedListItem() {
        return _expanded;
    }

    @Override
    public void onMainViewClick(final View v) {
        super.onMainViewClick(v);
        // The flag flips after the base click handling. One tap goes from false to true and shows
        // the section (VISIBLE). The next tap goes back to false and hides it (GONE, so it takes
        // no space).
        _expanded = !_expanded;
        _sectionExpand.setVisibility(_expanded ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMainViewLongClick(final View view) {
        // The base long-click handler is not called, so the dialog takes its place.
        CallHistoryItemDialogBuilder.build(this).show();
    }
}
