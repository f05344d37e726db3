/*
 * Custom field for typed text. bindField attaches a BeaconCustomField, sets the hint and
 * configures the EditText's keyboard and layout from the field type. It then hooks a text watcher
 * that turns each edit into a BeaconCustomFieldValue keyed by the field id and reports it to
 * dataValueChangedListener. setValue writes a stored value into the box, and getFieldAndValuePair
 * returns the field with the latest value from either path. bindField has to come first, since the
 * watcher and getFieldAndValuePair both read the lateinit customField.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.core.extensions.toSpannableStringBuilder
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

internal class SingleLineCustomFieldView(
  context: Context,
  attrs: AttributeSet?,
  defStyle: Int,
  private val dataValueChangedListener: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
) : FrameLayout(context, attrs, defStyle), CustomFieldView {

  private val inputLayout: TextInputLayout by lazy {
    findViewById<TextInputLayout>(R.id.custom_field_input_layout)!!
  }

  private val editText: EditText by lazy {
    findViewById<EditText>(R.id.custom_field_text)!!
  }

  private lateinit var customField: BeaconCustomField

  private var currentValue: BeaconCustomFieldValue = emptyCustomFieldValue()

  private val stringResolver by lazy { BeaconComponent.getInstance(context).labelProvider }

  init {
    // inflate attaches layout to the root view
    inflate(context, R.layout.hs_beacon_view_custom_field_single_line, this)
  }

  private fun updateHint(field: BeaconCustomField) {
    inputLayout.hint = if (field.required) {
      stringResolver.customFieldsRequired(field.name)
    } else {
      field.name
    }
  }

  private fun clearError() {
    inputLayout.error = null
  }

  override fun bindField(field: BeaconCustomField) {
    customField = field

    updateHint(customField)

    // Only singleline, multiline and number change the input setup; other types keep whatever the
    // layout defines.
    when (customField.type) {
      BeaconCustomFieldType.singleline -> {
        editText.inputType = InputType.TYPE_CLASS_TEXT
      }
      BeaconCustomFieldType.multiline -> {
        editText.apply {
          // The flags are OR-ed into one bitmask: text class, long-message variation, multi-line
          // entry and capitalised sentence starts.
          inputType = InputType.TYPE_CLASS_TEXT or
            InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE or
            InputType.TYPE_TEXT_FLAG_MULTI_LINE or
            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
          setLines(resources.getInteger(R.integer.hs_beacon_message_number_of_lines))
          // Replaces any existing filters with a single length cap read from resources, so text
          // beyond that length is cut off.
          filters = arrayOf(
            InputFilter.LengthFilter(
              resources.getInteger(R.integer.hs_beacon_message_multi_line_length)
            )
          )
          // Keeps the text starting at the top-left of the multi-line box.
          gravity = Gravity.TOP or Gravity.LEFT
        }
      }
      BeaconCustomFieldType.number -> {
        // TYPE_CLASS_NUMBER alone gives plain digit entry, without sign or decimal flags.
        editText.inputType = InputType.TYPE_CLASS_NUMBER
      }
      else -> {
        // No op.
      }
    }

    editText.afterTextChanged { input ->
      currentValue = BeaconCustomFieldValue(
        customFieldId = customField.id,
        value = input.toString()
      )

      // A non-empty edit clears a validation error; emptying the box leaves any shown error in
      // place.
      if (editText.text.isNotEmpty()) {
        clearError()
      }
      dataValueChangedListener(customField, currentValue)
    }
  }

  override fun showError(errorMessage: String) {
    inputLayout.error = errorMessage
  }

  override fun setValue(customFieldValue: BeaconCustomFieldValue) {
    currentValue = customFieldValue
    // Unlike the popup view, this method does not call dataValueChangedListener itself.
    editText.text = customFieldValue.value.toSpannableStringBuilder()
    if (editText.text.isNotEmpty()) {
      clearError()
    }
  }

  override fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue> {
    return Pair(customField, currentValue)
  }
}
