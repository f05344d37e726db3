/*
 * Shows a message board for one user id with an optional filter mask. It wires a list controller,
 * an options menu for clearing history and toggling a search field, and a result dispatcher shared
 * with the list items. The user id and mask go into the arguments in create, are read in onCreate
 * and are applied to the controller in onControllerPostCreate. The fragment is also its own
 * communication object and registers itself with the host through onRegisterBoardCommunictation.
 */
package com.belmevia.sdk.pub.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ResourceUtils;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.communication.IBoardFragmentCommunictation;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardFragment extends SCBaseFragment<IBoardController, SCBoardFragment.Callbacks> implements IBoardFragmentCommunictation {

    public interface Callbacks extends IFragmentCallbacks {
        void onRegisterBoardCommunictation(IBoardFragmentCommunictation communication);
    }

    /**
     * A single dispatcher instance is returned from onCreateResultDispactcher and also handed to
     * the list-item controller factory. Activity results received through this fragment can
     * therefore reach the board's list items; creating a second instance would break that link.
     */
    private final SCActivityResultDispatcher _resultDispatcher = new SCActivityResultDispatcher();
    private String _userid;

    /**
     * Holds -1 when no mask was supplied, which onControllerPostCreate treats as "leave the
     * controller's filter unchanged".
     */
    private int _filterMask;


    public static SCBoardFragment create(String id, int filterMask) {
        // Delegates with layout 0, so the layout argument is always written, even by this shorter
        // overload.
        return create(id, filterMask, 0);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_board_part_list;
    }

    public SCActivityResultDispatcher getResultDispatcher() {
        return _resultDispatcher;
    }

    public String getUserid() {
        return _userid;
    }


    public static SCBoardFragment create(String id, int filterMask, int layout) {
        SCBoardFragment f = new SCBoardFragment();
        Bundle args = new Bundle();
        args.putString("com.belmevia.sdk.userid", id);
        args.putInt("com.belmevia.sdk.filtermask", filterMask);
        args.putInt("com.belmevia.sdk.layout", layout);
        f.setArguments(args);
        return f;
    }

    public SCBoardFragment(){
        super(Callbacks.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, _userid stays null and _filterMask stays at its field default of 0.
        // Since 0 passes the >= 0 check, setFilterMask(0) is then applied.
        if(args != null) {
            _userid = args.getString("com.belmevia.sdk.userid");
            _filterMask = args.getInt("com.belmevia.sdk.filtermask", -1);
        }
    }

    @Override
    protected void onControllerPostCreate(IBoardController controller) {
        super.onControllerPostCreate(controller);

        controller.setUserId(_userid);
        // Any negative mask, for example the -1 default from a missing argument, skips
        // setFilterMask. Zero and positive masks are forwarded unchanged.
        if(_filterMask >= 0) {
            controller.setFilterMask(_filterMask);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sc_menu_board, menu);
    }

    @Override
    protected SCActivityResultDispatcher onCreateResultDispactcher() {
        return _resultDispatcher;
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().board();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Ln.d("fc_tmp", "SCBoardFragment.onOptionsItemSelected() - %d", item.getItemId());
        // Menu ids are resolved by resource name at runtime rather than through R.id constants, so
        // the menu XML must use the names "menu_clear" and "menu_search".
        if(item.getItemId() == ResourceUtils.getResourceId("menu_clear")) {
            final IBoardController bc = getController();
            bc.clearHistory();
            return true;
        } else if(item.getItemId() == ResourceUtils.getResourceId("menu_search")) {
            final IBoardController bc = getController();
            bc.toggleFilterInput();

            final Activity activity = getActivity();
            // After the filter input is toggled, the activity's content root is invalidated and
            // re-laid out. This lets the surrounding layout reflow to the field's new visibility.
            final View contentRoot = activity.getWindow().getDecorView().findViewById(android.R.id.content);

            contentRoot.invalidate();
            contentRoot.requestLayout();
            return true;
        } else {
            // Items other than clear and search fall through to the base fragment's handling.
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onBindCommunication(Callbacks callbacks) {
        // Registers this fragment itself, as returned by onCreateCommunication, so the host can
        // call setFilterByUserid on it.
        callbacks.onRegisterBoardCommunictation(this);
    }

    @Override
    protected IBoardController onCreateController(View view, SCViewDescription vd) {
        // The list-item view description comes from the same SDK getVD() source as the board's
        // own. The factory shares _resultDispatcher, and the last constructor argument is null.
        return new SCBoardController(view,
                vd,
                C2CallSdk.instance().getVD().boardListItem(),
                new SCBoardListItemControllerFactory(_resultDispatcher),
                null);
    }

    @Override
    protected IFragmentCommunication onCreateCommunication() {
        return this;
    }

    @Override
    public void setFilterByUserid(String userId) {

    }
}
