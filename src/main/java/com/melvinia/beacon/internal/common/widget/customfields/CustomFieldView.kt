package com.melvinia.beacon.internal.common.widget.customfields

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField

/*
* A view that shows a single custom field.
* This interface abstracts the methods used to bind a field, show its error and read or set its value.
 */
internal interface CustomFieldView {
  fun bindField(field: BeaconCustomField)

  fun showError(errorMessage: String)

  fun setValue(customFieldValue: BeaconCustomFieldValue)

  /**
   * Implementations keep the field given to bindField, so call bindField before this or setValue.
   */
  fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue>
}
