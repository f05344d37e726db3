/*
 * A plain Android dialog with one text field and a positive and a negative button, meant to be
 * subclassed. The constructor sets the title from createTitle, inflates the layout and runs
 * onInitChildren, which finds the views, applies the input type, attaches the listeners and asks
 * for the soft keyboard. Button clicks go through private listeners to onPositiveClicked and
 * onNegativeClicked, which by default only dismiss. Subclasses override those hooks and read the
 * typed text with getInputText.
 */
package com.tallanix.mobile.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tallanix.mobile.android.R;

public class InputTextDialog extends Dialog {
	private final int _inputType;
	private EditText _editInput;
	private Button _buttonPositive;
	private Button _buttonNegative;
	
	public InputTextDialog(final Context context) {
		this(context, InputType.TYPE_CLASS_TEXT);
	}
	
	/**
	 * createTitle and onInitChildren run inside this constructor, so a subclass's overrides run
	 * before that subclass's own field initializers and constructor body; they must not depend on
	 * the subclass's fields.
	 */
	public InputTextDialog(final Context context, final int inputType) {
		super(context);
		_inputType = inputType;
		setTitle(createTitle());
		setContentView(R.layout.sc_std_input_text_dialog);
		onInitChildren();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void onInitChildren(){
		_editInput = (EditText)findViewById(R.id.std_input_text_dialog_edittext);
		_buttonPositive = (Button)findViewById(R.id.std_input_text_dialog_button_positive);
		_buttonNegative = (Button)findViewById(R.id.std_input_text_dialog_button_negative);
		// _inputType is already set here because the constructor assigns it before it calls
		// onInitChildren.
		_editInput.setInputType(_inputType);
		initActionListeners();
		
		InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_editInput, 0);
		// The dialog is not shown yet at this point, so the window's soft input mode is also set
		// to ask for the keyboard once the window appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	private void initActionListeners(){
		_buttonPositive.setOnClickListener(new OnPositiveButtonClickListener());
		_buttonNegative.setOnClickListener(new OnNegativeButtonClickListener());
		_editInput.addTextChangedListener(new OnEditInputChangeListener());
	}
	
	protected void onPositiveClicked(){
		dismiss();
	}
	
	protected void onNegativeClicked(){
		dismiss();
	}
	
	public String getInputText(){
		return _editInput.getText().toString();
	}
	
	public EditText getInput(){
		return _editInput;
	}
	
	/**
	 * Selects the whole current text, for example 0 to 3 for "abc", so the next keystroke replaces
	 * it.
	 */
	public void selectAll(){
		_editInput.setSelection(0, _editInput.getText().length());
	}
	
	/**** Properties ****/
	
	protected EditText getEditInput() {
		return _editInput;
	}

	protected void setEditInput(EditText _editInput) {
		this._editInput = _editInput;
	}

	protected Button getButtonPositive() {
		return _buttonPositive;
	}

	protected void setButtonPositive(Button buttonPositive) {
		this._buttonPositive = buttonPositive;
	}
	
	protected Button getButtonNegative() {
		return _buttonNegative;
	}

	protected void setButtonNegative(Button buttonNegative) {
		this._buttonNegative = buttonNegative;
	}

	/**
	 * Placeholder title; subclasses override this to load their own string.
	 */
	protected String createTitle(){
		return "Title";
	}
	
	/**** Listeners ****/
	
	private class OnEditInputChangeListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable e) {
		}

		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			
		}
		
	}
	
	private class OnPositiveButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			onPositiveClicked();			
		}	
	}
	
	private class OnNegativeButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			onNegativeClicked();			
		}	
	}
	
}
