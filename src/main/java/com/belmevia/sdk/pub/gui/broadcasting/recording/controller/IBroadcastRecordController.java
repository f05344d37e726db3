/*
 * Names the record controller type, bound to the record view holder interface.
 */
package com.belmevia.sdk.pub.gui.broadcasting.recording.controller;

import com.belmevia.sdk.pub.gui.broadcasting.core.IBroadcastVideoBaseController;

public interface IBroadcastRecordController 
extends IBroadcastVideoBaseController<IBroadcastRecordViewHolder>{

}
