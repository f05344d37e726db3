/*
 * Supplies layout ids, one for a peer call and one for a group call sized by its slot count.
 */
package com.belmevia.sdk.pub.video;

public interface IVideoChatLayoutFactory {
	int getPeerLayout();
	int getGroupLayout(int slotCount);
}
