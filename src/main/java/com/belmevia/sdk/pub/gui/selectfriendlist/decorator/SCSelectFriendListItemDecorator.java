/*
 * Paints a select-friend row after the base friend decoration. It sets the checkbox to the
 * controller's selection, shows the box, and picks a row background from the selection. Inverse
 * mode flips which state gets the highlighted background.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.decorator.core.SCBaseFriendListItemDecorator;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemController;

public class SCSelectFriendListItemDecorator
        extends
        SCBaseFriendListItemDecorator<ISelectFriendListItemController> {

    private boolean _inverseMode = false;

    public SCSelectFriendListItemDecorator(){
        this(false);
    }

    public SCSelectFriendListItemDecorator(boolean inverseMode){
        _inverseMode = inverseMode;
    }
    @Override
    public void decorate(ISelectFriendListItemController controller) {
        super.decorate(controller);
        // If the controller, its context, data or view holder is missing, decoration stops after
        // the base step and the row keeps its base look.
        if (controller == null || controller.getContext(false) == null || controller.getData() == null || controller.getViewHolder() == null) {
            Ln.e("fc_error", "* * * Error: SelectFriendListItemDecorator.decorate() - invalid data: %s", controller);
            return;
        }

        decorateCheckbox(controller);
        decorateSelection(controller);
    }

    void decorateCheckbox(ISelectFriendListItemController controller) {
        // The box mirrors isSelected(), which the item controller reads from the shared selection
        // manager.
        SCBaseDecorator.setChecked(controller.getViewHolder().getItemCheckBox(), controller.isSelected());
    }

    void decorateSelection(ISelectFriendListItemController controller) {

        if (controller.getViewHolder() == null)
            return;

        int backgroundResource = getSelectedBackground(controller);

        // The checkbox is made visible whatever the selection state.
        SCBaseDecorator.setVisibility(controller.getViewHolder().getItemCheckBox(), true);
        SCBaseDecorator.setBackgroundResource(controller.getViewHolder().getMainView(), backgroundResource);

    }

    protected int getSelectedBackground(ISelectFriendListItemController controller) {
        // The state is XORed with inverse mode. Not inverse and selected gives true, so the
        // onclick background. Inverse and selected gives false, so the disabled background.
        boolean showSelected = _inverseMode ^ controller.isSelected();

        Ln.d("fc_tmp", "SelectContactListItemDecorator.getSelectedBackground() - %b / %b -> %b", _inverseMode, controller.isSelected(), showSelected);
        if (showSelected) {
            return R.drawable.sc_std_listitem_onclick;
        } else {
            return R.drawable.sc_std_listitem_disabled;
        }
    }

    protected int getUnselectedBackground(ISelectFriendListItemController controller) {

        // Rows whose status is ActiveGroup get the highlight background. Rows without data fall
        // back to the plain background.
        if (controller.getData() != null
                && controller.getData().getManager().getStatus() == SCOnlineStatus.ActiveGroup) {
            return R.drawable.sc_std_listitem_highlight_background;
        } else {
            return R.drawable.sc_std_listitem_background;
        }
    }

}
