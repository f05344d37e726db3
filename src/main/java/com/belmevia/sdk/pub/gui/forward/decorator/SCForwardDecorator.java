/*
 * Renders a forward setting into its view holder. decorate stops early when there is no holder,
 * then fills the number field and afterwards the switch, each read from the controller's data.
 */
package com.belmevia.sdk.pub.gui.forward.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.forward.controller.IForwardController;

public class SCForwardDecorator extends SCBaseDecorator<IForwardController> implements IForwardDecorator {
	
	@Override
	public void onDecorateNumber(IForwardController controller) {
		// With no data, the field is set to an empty string rather than keeping its previous text.
		String number = controller.getData() != null ?  controller.getData().getForwardTo() : "";
		
		setText(controller.getViewHolder().getItemEditPhoneNumber(), number);			
	}
	
	@Override
	public void onDecorateSwitch(IForwardController controller) {
		// Layouts without a switch view are skipped silently.
		if(controller.getViewHolder().getItemSwtichOnOff() == null)
			return;
		
		boolean checked = false;
		// The switch can only show as checked when the forward target is non-empty after
		// StringExtra.toNiceString. An empty target forces it off whatever isEnableForward
		// returns.
		if(controller.getData() != null && 
		   (StringExtra.isNullOrEmpty(StringExtra.toNiceString(controller.getData().getForwardTo())) == false)) {
			checked = controller.getData().isEnableForward(); 
		}
		
		setChecked(controller.getViewHolder().getItemSwtichOnOff(), checked);
	}

	@Override
	public void decorate(IForwardController controller) {
	
		Ln.d("fc_tmp", "SCForwardController.decorate() - %s", controller.getData());
		
		// Both steps dereference the view holder, so a missing holder ends decoration here.
		if(controller.getViewHolder() == null)
			return;
		
		onDecorateNumber(controller);
		onDecorateSwitch(controller);
		
	}
}
