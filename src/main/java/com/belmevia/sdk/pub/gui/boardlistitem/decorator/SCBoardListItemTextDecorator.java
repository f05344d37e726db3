/*
 * Binds a plain text message row. decorate runs the base decoration, checks the controller, data
 * and view holder, and then sets the text view to the manager's display text in the incoming or
 * outgoing color. Subclasses can override getText and getTextColor to change what is shown.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextViewHolder;

public class SCBoardListItemTextDecorator extends
		SCBoardListItemBaseDecorator<IBoardListItemTextController, IBoardListItemTextViewHolder> implements
		IBoardListItemBaseDecorator<IBoardListItemTextController, IBoardListItemTextViewHolder> {

	public SCBoardListItemTextDecorator() {
		super(true, false);
	}
	
	protected String getText(IBoardListItemTextController controller){
		return controller.getData().getManager().getDisplayText();
	}
	
	/**
	 * Resolves the color resource by event direction and returns a color value, not a resource id.
	 */
	public int getTextColor(IBoardListItemTextController controller){
		final boolean incoming = controller.getData().getManager().getEventType().isIncoming(); 
		
		return incoming == true ? 
		 controller.getContext().getResources().getColor(R.color.sc_board_incoming_text) :
		 controller.getContext().getResources().getColor(R.color.sc_board_outgoing_text);
	}
	
	public void onDecorateText(IBoardListItemTextController controller){
		TextView tv = controller.getViewHolder().getTextView();
		// A row layout without a text view is logged and left undecorated.
		if(tv == null){
			Ln.d("fc_error", "* * * Warning - BoardListItemTextDecorator.decorateText() - TextView not defined!");
			return;
		}
		
		tv.setText(getText(controller));
		tv.setTextColor(getTextColor(controller));	
	}

	@Override
	public void decorate(IBoardListItemTextController controller) {
		super.decorate(controller);

		if(controller == null || controller.getData() == null || controller.getViewHolder() == null){
			Ln.e("fc_error", "* * * Error: BoardListItemTextDecorator.decorate() - invalid data: %s", controller);
			return;
		}
		try{		
			//decorate the text 
			onDecorateText(controller);
		}
		catch(Exception e){
			// An exception while setting the text is printed rather than passed to the caller.
			e.printStackTrace();
		}		
	}

}
