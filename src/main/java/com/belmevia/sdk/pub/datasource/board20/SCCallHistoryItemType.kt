/*
 * Lists the kinds of row in the call history.
 */
package com.belmevia.sdk.pub.datasource.board20

enum class SCCallHistoryItemType {
    SCCallHistoryItemTypeGeneric,
    SCCallHistoryItemTypeTimeHeader,
    SCCallHistoryItemTypeSectionHeader;
}
