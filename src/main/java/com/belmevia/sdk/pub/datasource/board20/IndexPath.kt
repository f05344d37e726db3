/*
 * Row and section pair locating an item within sectioned data.
 */
package com.belmevia.sdk.pub.datasource.board20

data class IndexPath(
        val row: Int,
        val section: Int
)
