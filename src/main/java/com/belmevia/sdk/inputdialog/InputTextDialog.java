/*
 * A text entry dialog that validates its content as the user types. The constructor inflates the
 * layout, finds the field and buttons, and applies the input type. It also scales the accept and
 * invalid icons to the field's line height, wires the listeners and requests the soft keyboard.
 * Each text change reruns validation, which enables the positive button only for valid input and,
 * when a validator is set, shows the matching icon at the end of the field. Both buttons report
 * their result and the current text to the DismissListener first; the positive button then
 * dismisses only when dismissOnPositive is true.
 */
package com.belmevia.sdk.inputdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belmevia.sdk.R;
import com.belmevia.sdk.validation.ValidationResult;
import com.belmevia.sdk.validation.Validator;

public class InputTextDialog extends Dialog {
	
	protected static final int ICON_ACCEPT = R.drawable.ic_sc_navigation_accept_green;
	protected static final int ICON_INVALID = R.drawable.sc_std_validation_icon_invalid;
	
	private final int inputType;
	private EditText inputText;
	private Button positiveButton;
	private Button negativeButton;

	private Drawable acceptIcon;
	private Drawable invalidIcon;
	private Validator validator;
	private boolean dismissOnPositive = true;
	/**
	 * This is replaced by the first revalidate call in onCreate.
	 */
	private ValidationResult validation = new ValidationResult(false);
	private DismissListener dismissListener = null;
	
	public InputTextDialog(Context context) {
		this(context, InputType.TYPE_CLASS_TEXT);
	}
	
	
	public InputTextDialog(Context context, int inputType) {
		super(context);
		this.inputType = inputType;
		// getDialogTitle can be overridden but runs inside the constructor, so an override
		// executes before the subclass's own fields are initialised.
		setTitle(getDialogTitle());
		setContentView(R.layout.sc_std_input_text_dialog);
		initViews();
	}
	
	protected String getDialogTitle() {
		return "Title";
	}

	public EditText getInputText() {
		return inputText;
	}
	
	private void scaleIcon(Drawable icon) {
		// z scales the icon to the line height. A 48-pixel line and a 96×96 icon give z = 0.5 and
		// bounds of 48×48, which keeps the aspect ratio.
		float z = (float)inputText.getLineHeight() / (float)icon.getIntrinsicHeight(); 
		icon.setBounds(0, 0, Math.round(icon.getIntrinsicWidth() * z), inputText.getLineHeight());
	}
	
	public void setValidator(Validator validator) {
		this.validator = validator;
	}
	
	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	private void notifyDismiss(DialogResult result) {
		if(dismissListener != null) {
		dismissListener.onDismiss(result, inputText.getText().toString());
		}
	}
	
	public void setDismissOnPositive(boolean rv) {
		dismissOnPositive = rv;
	}
	
	private void bindListeners() {
		positiveButton.setOnClickListener(new PositiveClickListener());
		negativeButton.setOnClickListener(new CancelClickListener());
		inputText.addTextChangedListener(new InputTextWatcher());
	}

	private void initViews() {
		inputText = (EditText)findViewById(R.id.std_input_text_dialog_edittext);
		positiveButton = (Button)findViewById(R.id.std_input_text_dialog_button_positive);
		negativeButton = (Button)findViewById(R.id.std_input_text_dialog_button_negative);
		inputText.setInputType(inputType);
		loadIcons();
		bindListeners();
		InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(inputText, 0);
		// SOFT_INPUT_STATE_VISIBLE asks for the keyboard to show when the dialog window gains
		// focus, in addition to the immediate showSoftInput request.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void loadIcons() {
		acceptIcon = getContext().getResources().getDrawable(ICON_ACCEPT);
		invalidIcon = getContext().getResources().getDrawable(ICON_INVALID);
		scaleIcon(acceptIcon);
		scaleIcon(invalidIcon);
	}

	private void updateIcon() {
		
		// Without a validator no icon is drawn; computeValidation then returns the shared valid
		// result, and only the button follows it.
		if(validator == null)
			return;
		
		// A result that is neither valid nor invalid leaves the current icon in place.
		if(validation.isValid()) 
			inputText.setCompoundDrawables(null, null, acceptIcon, null);
		else if(validation.isInvalid()) 
			inputText.setCompoundDrawables(null, null, invalidIcon, null);
		
	}

	private void revalidate() {
		validation = computeValidation();
		positiveButton.setEnabled(validation.isValid());
		updateIcon();
		
	}

	public String getText() {
		return inputText.getText().toString();
	}
	
	/**
	 * Subclasses may override this to validate differently. revalidate calls it on every text
	 * change and once in onCreate.
	 */
	protected ValidationResult computeValidation() {
		if(validator != null)
			return validator.validate(getText());
		else
			return ValidationResult.valid;
	}

	public void selectAllText() {
		inputText.setSelection(0, inputText.getText().length());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Validates once at creation so the button and icon match any preset text before the user
		// types.
		revalidate();
	}

	private class PositiveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			notifyDismiss(DialogResult.Positive);
			if(dismissOnPositive)
				dismiss();
		}
		
	}
	
	private class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The negative button reports Close rather than Negative, and it always dismisses,
			// whatever dismissOnPositive is set to.
			notifyDismiss(DialogResult.Close);
			dismiss();
			
		}
		
	}
	
	private class InputTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// This fires on every edit, including setText calls, so the validation state follows
			// the text continuously.
			revalidate();
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}
		
	}
}
