/*
 * Draws the call-me link screen from the controller's data: the link text, the switch's checked
 * state and whether the share button is enabled. Missing data shows an empty link, an unchecked
 * switch and a disabled share button.
 */
package com.belmevia.sdk.pub.gui.callmelink.decorator;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.gui.callmelink.controller.ICallMeLinkController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;

public class SCCallMeLinkDecorator extends SCBaseDecorator<ICallMeLinkController> implements ICallMeLinkDecorator {


    @Override
    public void decorate(ICallMeLinkController controller) {
        if(controller == null || controller.getViewHolder() == null) {
            // A missing controller or view holder is reported as an initialization error instead
            // of being skipped.
            throw new IllegalStateException("CallMeLink (controller) is not correctly initialized");
        }
        onDecorateTextCallMeLink(controller);
        onDecorateSwitchActivate(controller);
        onDecorateButtonShare(controller);
    }


    /***********************************************************************************************
     * Private methods
     **********************************************************************************************/
    private void onDecorateTextCallMeLink(ICallMeLinkController controller) {
        // With no data, the empty string is passed to StringExtra.toNiceString.
        String link = controller.getData() != null ? controller.getData().getLink() : "";
        setText(controller.getViewHolder().getItemTextCallMeLink(), StringExtra.toNiceString(link));
    }

    private void onDecorateSwitchActivate(ICallMeLinkController controller) {
        boolean activated = controller.getData() != null && controller.getData().isActive();
        setChecked(controller.getViewHolder().getItemSwitchActivate(), activated);
    }

    private void onDecorateButtonShare(ICallMeLinkController controller) {
        // Sharing is enabled only while the link is active, matching the switch state set just
        // above.
        boolean enable = controller.getData() != null && controller.getData().isActive();
        setEnabled(controller.getViewHolder().getItemButtonShare(), enable);
    }

}
