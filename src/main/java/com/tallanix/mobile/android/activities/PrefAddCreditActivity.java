/*
 * Shows the add-credit settings screen and closes itself once a purchase succeeds. Before the
 * generic settings base activity is created, it names PrefAddCreditFragment in its own intent.
 * From onCreate to onDestroy it is subscribed to the core event bus, so a successful
 * SCPurchaseEvent delivered on the main thread calls finish(). Activity results go to the billing
 * manager first and reach the default handling only when the manager does not consume them.
 */
package com.tallanix.mobile.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.billing.util.SCBillingManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCPurchaseEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.tallanix.mobile.android.fragments.pref.PrefAddCreditFragment;

public class PrefAddCreditActivity extends GenericSettingsActivity {
    /*
     * (non-Javadoc)
     *
     * @see
     * com.belmevia.sdk.pub.activities.SCBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extra is written before super.onCreate runs, so it is already in the intent when the
        // base class's creation logic reads the intent.
        getIntent().putExtra("com.tallanix.mobile.android.Settings.FRAGMENT",
                PrefAddCreditFragment.class);
        super.onCreate(savedInstanceState);

        SCCoreFacade.instance().subscribe(this);
    }

    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.activities.SCBaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        SCCoreFacade.instance().unsubscribe(this);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Ln.d("tallanix", "PrefAddCreditActivity.onActivityResult() - request: %d, result: %d, data: %s", requestCode, resultCode, data);
        // A true return means billing handled the result. Only a false return passes it on to the
        // superclass.
        if (!SCBillingManager.instance().handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCPurchaseEvent evt){
        Ln.d("tallanix", "PrefAddCreditActivity.onEvent() - evt: %s", evt);
        // A failed purchase leaves the screen open.
        if(evt.isSuccess()) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();

        return true;
    }
}
