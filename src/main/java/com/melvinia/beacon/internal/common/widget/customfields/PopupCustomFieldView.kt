/*
 * Abstract FrameLayout base for custom fields whose value is chosen outside the text box rather
 * than typed. It inflates its own layout in init. A caller then runs bindField, which attaches a
 * BeaconCustomField and sends every click on the view, its input layout or its text to the
 * subclass's resolveStringResolver. Values come back through setValue, which stores, shows and
 * reports them, and getFieldAndValuePair returns the stored pair. bindField must run before
 * setValue or getFieldAndValuePair, because both read the lateinit customField.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

internal abstract class PopupCustomFieldView(
  context: Context,
  attrs: AttributeSet?,
  defStyle: Int,
  private val dataValueChangedListener: (
    BeaconCustomField,
    BeaconCustomFieldValue
  ) -> Unit
) : FrameLayout(context, attrs, defStyle), CustomFieldView {

  /**
   * Looked up on first use, after init has inflated the layout; the !! throws if the id is absent.
   */
  private val inputLayout: TextInputLayout by lazy {
    findViewById<TextInputLayout>(R.id.custom_field_input_layout)!!
  }

  private val editText: EditText by lazy {
    findViewById<EditText>(R.id.custom_field_popup_text)!!
  }
  private val stringResolver by lazy { BeaconComponent.getInstance(context).labelProvider }

  internal lateinit var customField: BeaconCustomField

  private var currentValue: BeaconCustomFieldValue = emptyCustomFieldValue()

  init {
    // inflate attaches layout to the root view
    inflate(context, R.layout.hs_beacon_view_custom_field_popup, this)
  }

  private fun setDefaultHint() {
    inputLayout.hint = stringResolver.selectOption()
  }

  private fun updateHint(field: BeaconCustomField) {
    // Required fields use the label provider's wording around the name; optional ones show the
    // bare name.
    inputLayout.hint = if (field.required) {
      stringResolver.customFieldsRequired(field.name)
    } else {
      field.name
    }
  }

  private fun clearError() {
    inputLayout.error = null
  }

  /**
   * The text is built from getValueString, so subclasses decide what is shown; an empty string
   * leaves any error visible.
   */
  private fun displayValue(value: BeaconCustomFieldValue) {
    val fieldValue = getValueString(value)
    editText.text = SpannableStringBuilder(fieldValue)
    if (fieldValue.isNotEmpty()) {
      clearError()
    }
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Placeholder hint until bindField replaces it with the field name.
    setDefaultHint()
  }

  // region Overridable functions
  open fun getValueString(beaconCustomFieldValue: BeaconCustomFieldValue): String {
    return beaconCustomFieldValue.value
  }

  abstract fun resolveStringResolver()
  // endregion

  // region CustomFieldView implementation

  override fun bindField(field: BeaconCustomField) {
    customField = field
    setOnClickListener { resolveStringResolver() }
    inputLayout.setOnClickListener {
      resolveStringResolver()
    }

    editText.setOnClickListener {
      resolveStringResolver()
    }

    updateHint(customField)
  }

  override fun showError(errorMessage: String) {
    inputLayout.error = errorMessage
  }

  override fun setValue(customFieldValue: BeaconCustomFieldValue) {
    currentValue = customFieldValue
    displayValue(customFieldValue)
    // The listener gets the value as passed in, not the display string.
    dataValueChangedListener(customField, customFieldValue)
  }

  override fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue> {
    return Pair(customField, currentValue)
  }

  // endregion
}
