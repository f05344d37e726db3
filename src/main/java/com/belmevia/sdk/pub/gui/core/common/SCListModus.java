/*
 * Mode of a list: normal display, or deletion of items.
 */
package com.belmevia.sdk.pub.gui.core.common;

public enum SCListModus {
	Normal,
	Delete
}
