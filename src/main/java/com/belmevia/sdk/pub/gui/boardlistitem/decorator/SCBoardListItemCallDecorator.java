/*
 * Decorates call board items: the base decoration runs with the header shown and the footer
 * hidden, then a direction icon is placed at the left of the header text. Missed calls, found by
 * event id through the missed-call lookup, get the missed icon; other calls get the call-out or
 * call-in icon by event type.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallViewHolder;

public class SCBoardListItemCallDecorator extends SCBoardListItemBaseDecorator<IBoardListItemCallController
										                                     , IBoardListItemCallViewHolder>
								          implements IBoardListItemCallDecorator{

	public SCBoardListItemCallDecorator() {
		super(true, false);
	}
	
	@Override
	public void onDecorateCallIcon(final IBoardListItemCallController controller) {
		int drawable = 0;
		
		if(SCMissedCallLookupManager.isMissed(controller.getData().getId())) {
			drawable = R.drawable.ic_sc_call_histroy_icon_missedcall_src;
		}
		else {
			drawable = controller.getData().getManager().getEventType() == SCBoardEventType.CallOut ? R.drawable.ic_sc_call_histroy_icon_callout_online_src : R.drawable.ic_sc_call_histroy_icon_callin_online_src;
		}
		
		// Sets the left compound drawable with its intrinsic bounds and clears the other sides
		// with 0.
		controller.getViewHolder().getItemHeaderView().setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
	}	
	
	@Override
	public void decorate(final IBoardListItemCallController controller) {
		super.decorate(controller);
		
		// The base decorate returns without throwing on invalid input, so the checks are repeated
		// here; the icon is set after the base pass because onDecorateHeader clears the header's
		// drawables.
		if(controller == null || controller.getData() == null || controller.getViewHolder() == null) {
			Ln.e("fc_tmp", "* * * Warning - BoardListItemCallDecorator.decorate() -- Invalid data!");
			return;
		}
		
		onDecorateCallIcon(controller);
	}

}
