/*
 * Builds one table row of the contact detail page for a single phone number: a bold label naming
 * the number type sits beside an inflated content view that switches between a display section and
 * an edit section. The constructor inflates and wires the children first, then applies the mode,
 * then adds label and content to the row. Row taps, the SMS and delete buttons and typing in the
 * edit field are all forwarded to the controller together with this row and its number type. The
 * controller is held weakly, so each handler does nothing once it is gone. The display label is
 * what getNumber reads, and typing keeps it in step with the edit field.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.runtime.ConnectionGuard;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.lib.util.device.ResourceUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.datamanager.BaseFriendManager;
import com.belmevia.sdk.pub.util.KeyboardUtil;

import java.lang.ref.WeakReference;

/**
 * This class implements the functionality for contacts phone numbers rows in
 * the contact detail page.
 * <p>
 * It represents and manages the view for a single contacts phone number
 *
 */
public class SCContactDetailNumberRow extends TableRow implements
		IContactDetailNumberRow {

	private final Modus _modus;
	private final SCPhoneNumberType _type;


	/**
	 * Weak so this row never keeps the controller alive; every use goes through get() and checks
	 * for null.
	 */
	private final WeakReference<IContactDetailController> _controller;
	private final BaseFriendManager<?> _boundContact;

	private TextView   _title;
	private View       _content;
	/**
	 * Source of getNumber: onNumberTextChanged copies each edit into it, and onDeleteClicked
	 * clears it.
	 */
	private TextView   _contentNumber;
	private TextView   _contentPrice;
	private Button     _contentButtonDelete;
	private EditText   _contentEditNumber;
	private Button     _contentButtonSms;

	/**
	 * Visible outside edit mode; setModus and setEditing always show exactly one of these two
	 * sections and hide the other.
	 */
	private View _sectionNormal;
	private View _sectionEdit;

	/**
	 * Returns a fresh LayoutParams on each call, so the label and the content never share one
	 * instance.
	 */
	private TableRow.LayoutParams createCenteredLayoutParams()
	{
		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;

		return lp;
	}

    /**
     * Class constructor.
     * @param controller {@link IContactDetailController} instance.
     * @param contact Instance of <code>BaseFriendManger</code> bound to this row.
     * @param type Type of the phone number
     * @param number Phone number
     */
	public SCContactDetailNumberRow(final IContactDetailController controller, final BaseFriendManager<?> contact,  final SCPhoneNumberType type, final String number) {
		// Rows built without an explicit mode start in Normal mode.
		this(controller, contact, type, number, Modus.Normal);
	}

    /**
     * Class constructor.
     * @param controller {@link IContactDetailController} instance.
     * @param contact Instance of <code>BaseFriendManger</code> bound to this row.
     * @param type Type of the phone number
     * @param number Phone number
     *
     * @param modus Row modus.
     */
	public SCContactDetailNumberRow(final IContactDetailController controller, final BaseFriendManager<?> contact, final SCPhoneNumberType type, final String number, final Modus modus) {
		// The controller is dereferenced here and below, so it must be non-null at construction
		// even though it is later held weakly.
		super(controller.getContext());

		this.setBackgroundResource(R.drawable.sc_std_listitem_background);

		this._type = type;
		this._modus = modus;
		this._boundContact = contact;
		this._controller = new WeakReference<IContactDetailController>(controller);

		// Must run before setModus, which reads _contentPrice, _sectionNormal, _sectionEdit and
		// _contentEditNumber found during this step.
		initChildren(controller.getContext(), type, number);

		// set the modus
		this.setModus(modus);

		// add other children
		TableRow.LayoutParams lpTitle = createCenteredLayoutParams();
		TableRow.LayoutParams lpContent = createCenteredLayoutParams();
		// One dimension is used for all four sides of the row padding.
		final int padding = controller.getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.sc_std_element_distance_small);

		this.setPadding(padding, padding, padding, padding);


		// Added in this order, the label fills the first table column and the content fills the
		// second.
		this.addView(_title, lpTitle);
		this.addView(_content, lpContent);
	}

	private boolean callNumber(final String number) {

		if (ConnectionGuard.checkConnection(this.getContext(), null)) {
			return false;
		}

		else if (StringUtil2.isEmpty(PhoneNumberConverter
				.stripInvalidChars(number))) {
			return false;
		}

		// use phone number converter to convert to valid kphone number
		final String validNumber = PhoneNumberConverter.getDefaultInstance()
				.convert(number);

		if (StringUtil2.isEmpty(validNumber)) {
			return false;
		}

		CallManager.getInstance().call(
		        this._controller.get(), 
		        validNumber, 
		        true,
		        false, 
		        false);

		return true;
	}

	/**
	 * init all the event listeners.
	 */
	private void initActionListeners() {
		// If the controller is already gone at this point, no listener is attached at all,
		// including the row's own click handler.
		final IContactDetailController controller = this._controller.get();

		if (controller == null) {
			return;
		}

		// Each child is wired only when the inflated layout actually contained it.
		if (_contentButtonDelete != null) {
			this._contentButtonDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					onDeleteClicked();

				}
			});
		}

		if (_contentEditNumber != null) {
			this._contentEditNumber.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(final Editable s) {

				}

				@Override
				public void beforeTextChanged(final CharSequence s,
				                              final int start, final int count, final int after) {

				}

				@Override
				public void onTextChanged(final CharSequence s, final int start,
				                          final int before, final int count) {

					// Fires on every character change, so the controller sees each intermediate
					// value while the user types.
					onNumberTextChanged(s);
				}
			});
		}

		if(this._contentButtonSms != null) {
			this._contentButtonSms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					onSmsClicked();

				}
			});
		}

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				onThisClicked();

			}
		});

	}

	/**
	 * Init children.
	 *
	 * @param ctx
	 *            the ctx
	 * @param type
	 *            the type
	 * @param number
	 *            the phone number
	 */
	private void initChildren(final Context ctx,
			final SCPhoneNumberType type, final String number) {
		// The label text is the number type rendered with the context.
		this.initLabel(ctx, type.toString(ctx));
		this.initContent(ctx, number);

		// Runs after initContent, so the initial setText on the edit field happens before the
		// TextWatcher exists and triggers no change callback.
		this.initActionListeners();

	}

	private void initContent(final Context ctx, final String number) {

		final LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the row attaches it later with its own centered
		// LayoutParams.
		this._content = inflater.inflate(
				R.layout.sc_contact_detail_number_item, null);

		this.initContentViews();

		this._contentNumber.setText(number);
		// Both the display label and the edit field start out holding the same number.
		this._contentEditNumber.setText(number);


	}

	private void initContentViews() {
		// The first five views are resolved by resource name through ResourceUtils, and the two
		// sections by generated ids.
		_contentNumber = (TextView) this._content.findViewById(ResourceUtils
				.getResourceId("sc_number_row_label_number"));
		_contentEditNumber = (EditText) this._content.findViewById(ResourceUtils
				.getResourceId("sc_number_row_edit_number"));
		_contentPrice = (TextView) this._content.findViewById(ResourceUtils
				.getResourceId("sc_number_row_label_priceinfo"));
		_contentButtonSms = (Button) this._content.findViewById(ResourceUtils
				.getResourceId("sc_number_row_btn_sms"));
		_contentButtonDelete= (Button) this._content.findViewById(ResourceUtils
				.getResourceId("sc_number_row_btn_delete"));

		_sectionNormal = this._content.findViewById(R.id.content_contact_detail_phone_data_section_normal);
		_sectionEdit = this._content.findViewById(R.id.content_contact_detail_phone_data_section_edit);

	}

	/**
	 * initialize the label for this item.
	 *
	 * @param ctx
	 *            the ctx
	 * @param text
	 *            the text
	 */
	private void initLabel(final Context ctx, final String text) {
		this._title = new TextView(ctx);
		this._title.setText(text);

		this.initLabelStyle();
	}

	private void initLabelStyle() {

		this._title.setTextColor(this.getContext().getResources()
				.getColor(R.color.std_label_color));
		this._title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext()
				.getResources().getDimension(R.dimen.std_label_textsize));
		this._title.setTypeface(null, Typeface.BOLD);


	}

	/**
	 * this method handles clicks on the delete button.
	 */
	private void onDeleteClicked() {

		// Hide the soft keyboard before the row leaves the screen.
		KeyboardUtil.hideKeyboard(_contentEditNumber);

		// Cleared first, so getNumber returns an empty string while the controller handles the
		// delete.
		this._contentNumber.setText("");

		final IContactDetailController controller = this._controller.get();

		// Without a controller the row stays in its table; only the label has been cleared.
		if (controller == null) {
			return;
		}

		controller.onNumberDeleteClicked(this, this._type);

		// The row must be attached directly to a TableLayout when delete is clicked, since the
		// parent is cast and then asked to remove this row.
		final TableLayout parent = (TableLayout) this.getParent();
		parent.removeView(this);
	}

	/**
	 * this method handles changes to the edittext if number was changed.
	 * @param text
	 */
	private void onNumberTextChanged(final CharSequence text) {

		// Keeps the display label, and so getNumber, equal to the edit field's current text.
		this._contentNumber.setText(text);

		final IContactDetailController controller = this._controller.get();

		if (controller == null) {
			return;
		}

		controller.onNumberTextChanged(this, this._type, text);
	}

	/**
	 * This method handles clicks on the sms button
	 */
	private void onSmsClicked() {

		final IContactDetailController controller = this._controller.get();

		if (controller == null) {
			return;
		}

		// Passes the number as currently shown, including any unsaved edits.
		controller.onNumberSmsClicked(this, this._type, this.getNumber());
	}

	/**
	 * this method handles clicks on this item.
	 */
	private void onThisClicked() {
		Ln.d("fc_tmp", "SCContactDetailNumberRow.onThisClicked() - number: %s", getNumber());
		final IContactDetailController controller = this._controller.get();

		if (controller == null) {
			return;
		}

		// Tapping anywhere on the row requests a call to the number currently shown.
		controller.onNumberCallClicked(this, this._type, this.getNumber());
	}

	private boolean smsNumber(final String number) {
		if (ConnectionGuard.checkConnection(this.getContext(), null)) {
			return false;
		}

		else if (StringUtil2.isEmpty(PhoneNumberConverter
				.stripInvalidChars(number))) {
			return false;
		}

		// use phone number converter to convert to valid kphone number
		final String validNumber = PhoneNumberConverter.getDefaultInstance()
				.convert(number);

		if (StringUtil2.isEmpty(validNumber)) {
			return false;
		}

		throw new UnsupportedOperationException("Not implemented yet");
	}

	@Override
	public String getNumber() {
		// Reads the display label, not the edit field; the two match because every edit is copied
		// over.
		return this._contentNumber.getText().toString();
	}

	@Override
	public SCPhoneNumberType getType() {
		return this._type;
	}

	@Override
	public void setEditing(final boolean on) {
		Ln.d("fc_tmp", "ContactDetailNumberRow.setEditing() - %b", on);

		// Any price text is cleared and hidden on every toggle, so it has to be set again
		// afterwards with setPriceInfo.
		if(_contentPrice != null) {
			_contentPrice.setText("");
			_contentPrice.setVisibility(GONE);
		}


		if(on) {
			this._sectionNormal.setVisibility(GONE);
			this._sectionEdit.setVisibility(VISIBLE);

			// Moves focus to the edit field so the user can type at once.
			this._contentEditNumber.requestFocus();

		}
		else {
			this._sectionNormal.setVisibility(VISIBLE);
			this._sectionEdit.setVisibility(GONE);
		}
	}

	@Override
	public void setModus(final Modus modus) {

		if(_contentPrice == null) {
			return;
		}

		_contentPrice.setText("");
		_contentPrice.setVisibility(GONE);

		// Edit mode shows the edit section and focuses the field, while Normal mode shows the
		// display section; any other value changes no section.
		switch (modus) {
			case Edit:

				this._sectionNormal.setVisibility(GONE);
				this._sectionEdit.setVisibility(VISIBLE);

				this._contentEditNumber.requestFocus();

				break;


			case Normal:
				this._sectionNormal.setVisibility(VISIBLE);
				this._sectionEdit.setVisibility(GONE);
				break;

			default:
				break;
		}

	}

	@Override
	public void setPriceInfo(final String priceInfo) {
		if(_contentPrice == null) {
			return;
		}

		// A null price becomes empty text; null or "" hides the label, and any other string such
		// as "abc" shows it.
		_contentPrice.setText(StringUtil2.nullToEmpty(priceInfo));
		if(StringUtil2.isEmpty(priceInfo)) {
			_contentPrice.setVisibility(GONE);
		}
		else {
			_contentPrice.setVisibility(VISIBLE);
		}
	}

}
