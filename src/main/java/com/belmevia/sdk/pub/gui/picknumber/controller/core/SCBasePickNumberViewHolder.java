package com.belmevia.sdk.pub.gui.picknumber.controller.core;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Base view holder to pick a single phone number or email address. This view holder is used by {@link SCBasePickNumberController}.
 * Each view can be accessed by the *VD_* "view description"  IDs.
 */
public class SCBasePickNumberViewHolder extends SCBaseViewHolder implements IBasePickNumberViewHolder  {

    /**
     * Indexes come from nextVdIndex in static initialization order. The view description uses them
     * as keys to find each view.
     */
    public static final int VD_TEXT_FILTER = SCBaseViewHolder.nextVdIndex();
    public static final int VD_EDIT_SEARCH = SCBaseViewHolder.nextVdIndex();
    public static final int VD_LIST = SCBaseViewHolder.nextVdIndex();

    private final EditText _editSearch;
    private final ListView _list;
    private final TextView _textFilter;

    public SCBasePickNumberViewHolder(final View rootView, final SCViewDescription vds) {
        super(vds);
        // Views are looked up once, in the constructor. The getters return these same instances
        // for the holder's lifetime.
        _editSearch = (EditText)vds.getView(rootView, VD_EDIT_SEARCH);
        _list = (ListView)vds.getView(rootView, VD_LIST);
        _textFilter = (TextView)vds.getView(rootView, VD_TEXT_FILTER);

    }
    @Override
    public EditText getItemEditSearch() {
        return _editSearch;
    }

    @Override
    public ListView getItemList() {
        return _list;
    }

    @Override
    public TextView getItemTextFilter() {
        return _textFilter;
    }
}
