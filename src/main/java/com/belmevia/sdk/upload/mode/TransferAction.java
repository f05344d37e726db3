/*
 * Transfer modes, each flagging whether it requires a target; Normal is the only one that does
 * not.
 */
package com.belmevia.sdk.upload.mode;

public enum TransferAction {
	Normal(false),
	Delete(true),
	Select(true),
	AddToGroup(true);
	
	private boolean requiresTarget;
	
	TransferAction(boolean requiresTarget){
		this.requiresTarget = requiresTarget;
	}
}
