/*
 * Resolves the contact detail screen's widgets once, in the constructor, and hands them out
 * through the IContactDetailViewHodler getters. Each VD_ constant is a slot index drawn from
 * SCBaseViewHolder.nextVdIndex() during class initialization. The SCViewDescription passed in maps
 * those indexes to views inside the given root view, and the base class receives the same
 * description before this class does its own lookups.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCContactDetailViewHolder extends SCBasePictureViewHolder implements IContactDetailViewHodler {

    /**
     * Values come from a shared counter, so each index depends on the order of these declarations
     * and on other calls to nextVdIndex made before this class loads.
     */
    public static final int VD_TEXT_USERNAME = SCBaseViewHolder.nextVdIndex();
    public static final int VD_TEXT_ONLINE_STATUS = SCBaseViewHolder.nextVdIndex();
    public static final int VD_ICON_FAVORITE = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_VIDEO_CALL = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_CALL = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_MESSAGE = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_INVITE = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_ADD_NUMBER = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_SAVE = SCBaseViewHolder.nextVdIndex();
    public static final int VD_SECTION_ADD_NUMBER = SCBaseViewHolder.nextVdIndex();
    public static final int VD_TABLE_PROFILE_NUMBERS = SCBaseViewHolder.nextVdIndex();
    public static final int VD_TABLE_EXTRA_NUMBETRS = SCBaseViewHolder.nextVdIndex();
    public static final int VD_TEXT_EMAIL = SCBaseViewHolder.nextVdIndex();

 
    /**
     * Public, so callers can reach the views directly; the getters below return these same
     * references.
     */
    public TextView _textUserName;
    public TextView _textCredits;
    public TextView _textOnlineStatus;
    public TextView _textEmail;

    public ImageView _iconFavorite;

    public View _buttonVideoCall;
    public View _buttonCall;
    public View _buttonMessage;
    public View _buttonInvite;
    public View _buttonAddNumber;
    public View _buttonSave;
    public View _sectionAddNumber;
    public TableLayout _tableProfileNumbers;
    public TableLayout _tableExtraNumbers; 


	/**
	 * Convenience form that wraps the given int arrays into an SCViewDescription and delegates to
	 * the main constructor.
	 */
	public SCContactDetailViewHolder(final View view, final int[] ... vds) {
		this(view, new SCViewDescription(vds));
	}


	public SCContactDetailViewHolder(final View view, final SCViewDescription vd) {
		// The base class resolves its own slots from the same description before the lookups
		// below.
		super(view, vd);

        // Casts throw ClassCastException if the description maps a slot to a view of another type.
        _textUserName = (TextView) vd.getView(view, VD_TEXT_USERNAME);
        _textOnlineStatus = (TextView) vd.getView(view,VD_TEXT_ONLINE_STATUS);
        _textEmail = (TextView) vd.getView(view, VD_TEXT_EMAIL);

        _iconFavorite = (ImageView)vd.getView(view, VD_ICON_FAVORITE);
        _buttonVideoCall  = vd.getView(view,VD_BUTTON_VIDEO_CALL);
        _buttonCall  = vd.getView(view,VD_BUTTON_CALL);
        _buttonMessage  = vd.getView(view,VD_BUTTON_MESSAGE);
        _buttonInvite = vd.getView(view,VD_BUTTON_INVITE);
        _buttonAddNumber = vd.getView(view, VD_BUTTON_ADD_NUMBER);
        _buttonSave = vd.getView(view, VD_BUTTON_SAVE);
        _sectionAddNumber = vd.getView(view, VD_SECTION_ADD_NUMBER);


        // Both number tables are cast to TableLayout, so the layout must use that type for these
        // slots.
        _tableProfileNumbers = (TableLayout)vd.getView(view,VD_TABLE_PROFILE_NUMBERS);
        _tableExtraNumbers = (TableLayout)vd.getView(view,VD_TABLE_EXTRA_NUMBETRS);

	}

	/**
	 * Each getter returns the reference resolved in the constructor and never repeats the lookup.
	 */
	@Override
    public View getItemButtonAddNumber() {
		return _buttonAddNumber;
	}

	@Override
	public View getItemButtonCall() {
		return _buttonCall;
	}

	@Override
	public View getItemButtonInvite() {
		return _buttonInvite;
	}

	@Override
	public View getItemButtonMessage() {
		return _buttonMessage;
	}

	@Override
    public View getItemButtonSave() {
		return _buttonSave;
	}

	@Override
	public View getItemButtonVideoCall() {
		return _buttonVideoCall;
	}


    @Override
    public ImageView getItemIconFavorite() {
		return _iconFavorite;
	}


    @Override
    public View getItemSectionAddNumber() {
		return _sectionAddNumber;
	}


    @Override
    public TableLayout getItemTableExtraNumbers() {
		return _tableExtraNumbers;
	}


    @Override
    public TableLayout getItemTableProfileNumbers() {
		return _tableProfileNumbers;
	}


    @Override
    public TextView getItemTextEmail() {
		return _textEmail;
	}

    @Override
    public TextView getItemTextOnlineStatus() {
		return _textOnlineStatus;
	}

    @Override
    public TextView getItemTextUserName() {
		return _textUserName;
	}


}
