/*
 * Resolves and holds the login screen's views: username and password fields, login and
 * forgot-password buttons, and an optional remember-password checkbox. It reports the field text
 * and remember choice, falling back to a stored flag when no checkbox exists. Any of the views may
 * be absent; each text accessor checks for null before reading.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCLoginViewHolder extends SCBaseViewHolder implements ILoginViewHolder {

    /**
     * Fixed indices 1 to 5. The SCViewDescription given to the constructor must map these to the
     * matching views.
     */
    public static final int VD_EDIT_USER = 1;
    public static final int VD_EDIT_PASS = 2;
    public static final int VD_BUTTON_LOGIN = 3;
    public static final int VD_BUTTON_FORGOT_PASS = 4;
    public static final int VD_CB_REMEMBER_PASS = 5;

    private final EditText _editUser;
    private final EditText _editPass;
    private final View _buttonLogin;
    private final View _buttonForgotPassword;
    private final CheckBox _cbRememberPassword;
    /**
     * Holds the remember choice when the layout has no checkbox. Otherwise it only mirrors the
     * last setRememberPassword value.
     */
    private boolean _isRememberPasswordEnabled;


    /**
     * Convenience form that builds the SCViewDescription from the given int arrays.
     */
    public SCLoginViewHolder(View rootView, int[]...rs) {
        this(rootView, new SCViewDescription(rs));
    }

    public SCLoginViewHolder(View view, SCViewDescription desc) {
        super(desc);
        _editUser = (EditText)desc.getView(view, VD_EDIT_USER);
        _editPass = (EditText)desc.getView(view, VD_EDIT_PASS);
        _buttonLogin = desc.getView(view, VD_BUTTON_LOGIN);
        _buttonForgotPassword = desc.getView(view, VD_BUTTON_FORGOT_PASS);
        _cbRememberPassword = (CheckBox)desc.getView(view, VD_CB_REMEMBER_PASS);
        
        if(_cbRememberPassword != null) {
            // The flag is still false at construction, so the checkbox always starts unchecked.
            _cbRememberPassword.setChecked(_isRememberPasswordEnabled);
        }
    }

    @Override
    public String getPassword() {
        return _editPass != null ? _editPass.getText().toString() : null;
    }

    @Override
    public String getUsername() {
        return _editUser != null ? _editUser.getText().toString() : null;
    }

    @Override
    public View getItemButtonForgotPassword() {
        return _buttonForgotPassword;
    }
    @Override
    public View getItemButtonLogin() {
        return _buttonLogin;
    }
    @Override
    public View getItemCheckRememberPassword() {
        return _cbRememberPassword;
    }
    @Override
    public View getItemEditPassword() {
        return _editPass;
    }
    @Override
    public View getItemEditUsername() {
        return _editUser;
    }
    
    @Override
    public boolean isRememberPasswordEnabled() {
        // Prefers the live checkbox state, so a user toggle counts even if setRememberPassword was
        // never called.
        return _cbRememberPassword != null ? _cbRememberPassword.isChecked() : _isRememberPasswordEnabled;
    }
    
    @Override
    public void setRememberPassword(boolean enable) {
        // The flag is stored first so isRememberPasswordEnabled still answers when there is no
        // checkbox.
        _isRememberPasswordEnabled = enable;
        if(_cbRememberPassword == null)
            return;

        _cbRememberPassword.setChecked(enable);
    }
}
