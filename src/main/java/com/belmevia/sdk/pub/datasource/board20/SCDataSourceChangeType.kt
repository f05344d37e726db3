/*
 * Kinds of change a data source reports for one changed object.
 */
package com.belmevia.sdk.pub.datasource.board20

enum class SCDataSourceChangeType {
    Insert,
    Delete,
    Move,
    Update
}
