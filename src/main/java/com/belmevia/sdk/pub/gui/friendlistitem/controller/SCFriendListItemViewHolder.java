/*
 * Looks up the friend row's extra views through the view description once, in the constructor, and
 * keeps them for the controller. Each slot index is allocated when the class is initialised, not
 * fixed as a literal number.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.view.View;
import android.widget.ImageView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemViewHolder;

public class SCFriendListItemViewHolder extends BaseContactListItemViewHolder implements IFriendListItemViewHolder {

    /**
     * Indices come from SCBaseViewHolder.nextVdIndex, so a view description must map these exact
     * field values for the lookups below to find views.
     */
    public static final int VD_FAVORITE = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_DETAILS = SCBaseViewHolder.nextVdIndex();
    public static final int VD_SECURE = SCBaseViewHolder.nextVdIndex();

    private final ImageView _iconFavorite;
    private final View _buttonDetails;
    private final ImageView _iconSecure;

    public  SCFriendListItemViewHolder(View v, int[]... vds) {
        // Builds a view description from raw int arrays and delegates to the main constructor.
        this(v, new SCViewDescription(vds));
    }
    
    public SCFriendListItemViewHolder(View v, SCViewDescription vd) {
        super(v, vd);

        // The favorite and secure slots are cast to ImageView, so a layout that puts another view
        // type there throws ClassCastException. The secure icon is still exposed only as a View.
        _iconFavorite = (ImageView)vd.getView(v, VD_FAVORITE);
        _buttonDetails = vd.getView(v, VD_BUTTON_DETAILS);
        _iconSecure = (ImageView)vd.getView(v, VD_SECURE);
    }
    
	@Override
	public View getItemButtonDetails() {
		return _buttonDetails;
	}

	@Override
	public ImageView getItemFavoriteIcon() {
		return _iconFavorite;
	}

	@Override
	public View getItemSecureIcon() {
		return _iconSecure;
	}


    
}
