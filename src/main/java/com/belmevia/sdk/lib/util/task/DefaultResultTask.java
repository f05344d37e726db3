/*
 * Base ResultTask whose result code is always 0, leaving only run to implement.
 */
package com.belmevia.sdk.lib.util.task;

public abstract class DefaultResultTask implements ResultTask{
	@Override
	public int getResultCode() {
		return 0;
	}
	@Override
	public abstract boolean run();	
}
