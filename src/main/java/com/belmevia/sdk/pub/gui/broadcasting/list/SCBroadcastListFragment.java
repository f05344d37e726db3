/*
 * Hosts the broadcast list screen. The base fragment inflates the sc_broadcasts layout, takes its
 * view description from the SDK and passes both to a new SCBroadcastListController, which does all
 * loading and display. The fragment adds little behavior of its own: its menu hooks only log or
 * return false, and onDestroy cancels its task handler before the base teardown. Callers build
 * instances through create(Bundle) so that their arguments travel with the fragment.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.broadcasting.list.controller.IBroadcastListController;
import com.belmevia.sdk.pub.gui.broadcasting.list.controller.SCBroadcastListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;

public class SCBroadcastListFragment extends SCBaseFragment<IBroadcastListController, IFragmentCallbacks> {
    private AsyncTaskHandler _taskHandler = new AsyncTaskHandler();


    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_broadcasts;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Ln.d("fc_tmp", "SCBroadcastListFragment.onCreateOptionsMenu()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.vd().broadcastList();
    }

    @Override
    public void onDestroy() {
        // Pending tasks are cancelled before the base class tears the fragment down.
        _taskHandler.cancelAll();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getController();
        // Returning false leaves the selection unhandled, so the activity or other fragments can
        // still act on it.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Static factory used by SCBroadcastListFragmentActivity, which passes its intent extras as
     * args.
     */
    public static SCBroadcastListFragment create(Bundle args){
        SCBroadcastListFragment f = new SCBroadcastListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected IBroadcastListController onCreateController(View view, SCViewDescription vd) {
        return new SCBroadcastListController(view, vd);
    }


}
