/*
 * Controls one selectable friend row, keeping no selection flag of its own. Selection lives in the
 * shared SCSelectionManager, under the first string of the key pair and the friend's id. Checkbox
 * changes, row taps and picture taps all end in toggleSelection. That method flips the stored
 * state and redecorates the row, and the decorator reads isSelected back to paint it.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.upload.mode.TransferAction;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectFriendListItemController
        extends BaseContactListItemController<ISelectFriendListItemViewHolder>
        implements ISelectFriendListItemController {

    /**
     * The first value names the selection set in SCSelectionManager. When it is null, toggling
     * skips the manager.
     */
    private final StringPair _selectionManagerKey;

    public SCSelectFriendListItemController(View view, SCViewDescription viewDescription, SCFriendData data, StringPair selectionManagerKey) {
        super(view, viewDescription, data);
        _selectionManagerKey = selectionManagerKey;

    }


    @Override
    protected ISelectFriendListItemViewHolder onCreateViewHolder(View view, SCViewDescription viewDescription) {
        return new SCSelectFriendListItemViewHolder(view, viewDescription);
    }

    @Override
    protected void onBindViewHolder(ISelectFriendListItemViewHolder viewHolder) {
        super.onBindViewHolder(viewHolder);
        // The checkbox listener is attached after the base row binding.
        onBindCheckbox(viewHolder);
    }

    private void onBindCheckbox(ISelectFriendListItemViewHolder viewHolder) {
        CompoundButton cb = viewHolder.getItemCheckBox();
        SCBaseController.bindCheckChangedListener(cb, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
                // The listener acts only when the box disagrees with the stored state. If setting
                // the box to match isSelected() during redecoration fires this listener, the
                // states are equal and no second toggle happens.
                boolean oldState = isSelected();
                if (newState != oldState){
                    SCSelectFriendListItemController.this.onCheckedChanged(buttonView, newState);
                }
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        toggleSelection();
    }

    private void toggleSelection() {
        if (_selectionManagerKey.first != null) {
            SCSelectionManager.instance().toogleSelection(_selectionManagerKey.first,
                                                          getData().getId());
        }
        if (_selectionManagerKey.second != null) {
        }

        // After the toggle the row is reset and redecorated, so the decorator picks up the new
        // state through isSelected().
        reset();
        onDecorate();

    }


    @Override
    public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
        super.onCreate(context, dispatcher);
        // Decorating straight after creation makes the row show its stored selection immediately.
        onDecorate();
    }

    @Override
    public boolean isSelected() {

        // The state is read fresh from the manager on every call, never cached here.
        boolean selected =
                SCSelectionManager.instance().isSelected(_selectionManagerKey.first, getData().getId());
        Ln.d("fc_tmp", "SCSelectFriendListItemController.isSelected() - %s / %b", getData().getId(),
             selected);
        return selected;
    }


    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public TransferAction getModus() {
        return null;
    }

    @Override
    public void setModus(TransferAction modus) {

    }

    @Override
    public SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier() {
        return null;
    }

    @Override
    public void onMainViewClick(View v) {
        Ln.d("fc_tmp", "SCSelectFriendListItemController.onMainViewClick()");
        // A tap anywhere on the row toggles the selection just as the checkbox does.
        toggleSelection();
    }

    @Override
    public void onPictureViewClick(View v) {
        // Picture taps are handled as row taps.
        onMainViewClick(v);
    }
}
