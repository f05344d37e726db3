/*
 * Turns a board event into the controller for its item type. onCreateController reads the type
 * from the event's manager and calls create, which checks its arguments and dispatches on the type
 * to one protected hook per type. Each hook only constructs the matching controller, so a subclass
 * can replace the controller for one type by overriding just that hook. Call and Text get their
 * own controller kinds; the other six types return rich-item controllers.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemControllerFactory extends SCBaseListItemControllerFactory<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>> implements IBoardListItemControllerFactory{

	public SCBoardListItemControllerFactory(
			SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}
	
	public SCBoardListItemControllerFactory(
			SCActivityResultDispatcher resultDispatcher,
			IControllerRequestListener requestListener) {
		super(resultDispatcher, requestListener);
	}

	@Override
	public IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> create(SCBoardListItemType type, View v, SCViewDescription vd, SCBoardEventData data) {
		// All four arguments are required; any null gives an IllegalArgumentException with no
		// message, before any controller is built.
		if(type == null || v == null || vd == null || data == null)
			throw new IllegalArgumentException();
		
		// Each of the eight SCBoardListItemType values has a case, so the default branch and the
		// throw below are reached only by a value added to the enum without a case here.
		switch(type){
		case Call:
			return onCreateCallItemController(v, vd, data);
		case Text:
			return onCreateTextItemController(v, vd, data);
		case Audio:
			return onCreateAudioItemController(v, vd, data);
		case File:
			return onCreatFileItemController(v, vd, data);
		case Friend:
			return onCreateFriendItemController(v, vd, data);
		case Image:
			return onCreateImageItemController(v, vd, data);
		case Location:
			return onCreateLocationItemController(v, vd, data);
		case Video:
			return onCreateVideoItemController(v, vd, data);
		default:
			break;
		}
		throw new IllegalStateException("Unhandled item type: " + type);
	}
	
	@Override
	public IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> onCreateController(
			View v, SCViewDescription vd, SCBoardEventData data) {
		// data must be non-null here, because its manager is read before create can check its
		// arguments.
		return create(data.getManager().getBoardListItemType(), v, vd, data);
	}
	
	/**
	 * Hooks are protected so a subclass can return its own controller for one type; create passes
	 * the view, description and data through unchanged.
	 */
	protected IBoardListItemCallController onCreateCallItemController(View v, SCViewDescription vd, SCBoardEventData data){
		return new SCBoardListItemCallController(v, vd, data);
	}
	protected IBoardListItemTextController onCreateTextItemController(View v, SCViewDescription vd, SCBoardEventData data){
		return new SCBoardListItemTextController(v, vd, data);
	}
	
	protected IBoardListItemRichController onCreateAudioItemController(View v, SCViewDescription vd, SCBoardEventData data){
		return new SCBoardListItemAudioController(v, vd, data);
	}
	
	protected IBoardListItemRichController onCreatFileItemController(View v, SCViewDescription vd, SCBoardEventData data){
		return new SCBoardListItemFileController(v, vd, data);
	}
	
	protected IBoardListItemRichController onCreateFriendItemController(View v, SCViewDescription vd, SCBoardEventData data){
		return new SCBoardListItemFriendController(v, vd, data);
	}
	
	protected IBoardListItemRichController onCreateImageItemController(View v, SCViewDescription vd, SCBoardEventData data){
		return new SCBoardListItemImageController(v, vd, data);
	}
	
	protected IBoardListItemRichController onCreateLocationItemController(View v, SCViewDescription vd, SCBoardEventData data){
		return new SCBoardListItemLocationController(v, vd, data);
	}
	
	protected IBoardListItemRichController onCreateVideoItemController(View v, SCViewDescription vd, SCBoardEventData data){
		return new SCBoardListItemVideoController(v, vd, data);
	}
}
