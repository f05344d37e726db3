/*
 * Hosts the call-me-link screen, but only while the affiliate feature USE_CALLMELINK is enabled.
 * The feature is checked both when the fragment is created and again in onCreate. The SCCallMeLink
 * data travels as a Parcelable argument, is read in onCreate and is handed to the controller after
 * construction, followed by a menu refresh. It uses NoCallbacks, so the host provides no callback
 * interface.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.AppUse;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.NoCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.callmelink.controller.ICallMeLinkController;
import com.belmevia.sdk.pub.gui.callmelink.controller.SCCallMeLinkController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallmeLinkFragment extends SCBaseFragment<ICallMeLinkController, NoCallbacks<ICallMeLinkController>> {

    private SCCallMeLink _data;

    /**
     * Returns null when the feature check fails, so callers must handle a null fragment instead of
     * adding it to a transaction.
     */
    public static SCCallmeLinkFragment create(int layout, SCCallMeLink data) {
        Ln.d("fc_tmp", "SCCallmeLinkFragment.create() - callmeLink: %s", data);

        final AffiliateManager affiliate = AffiliateManager.getInstance();
        if(!affiliate.checkFeature(AppUse.USE_CALLMELINK))
            return null;

        Bundle extras = new Bundle();
        extras.putParcelable("com.belmevia.sdk.callme_link", data);
        extras.putInt("com.belmevia.sdk.layout", layout);
        SCCallmeLinkFragment fragment = new SCCallmeLinkFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_callmelink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AffiliateManager affiliate = AffiliateManager.getInstance();
        // When the feature is disabled, this finishes the host activity. Execution still
        // continues, so the link data is read below either way.
        if(!affiliate.checkFeature(AppUse.USE_CALLMELINK))
            getActivity().finish();

        Bundle extras = getArguments();
        // The Parcelable is cast to SCCallMeLink. A missing argument leaves _data null, and that
        // null is passed to the controller as-is.
        _data = (SCCallMeLink) extras.getParcelable("com.belmevia.sdk.callme_link");
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().callMeLink();
    }

    @Override
    protected void onControllerPostCreate(ICallMeLinkController controller) {
        super.onControllerPostCreate(controller);
        // The link data is set after super, and the options menu is then invalidated. This
        // rebuilds the menu once the controller holds the data.
        controller.setData(_data);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected ICallMeLinkController onCreateController(View view, SCViewDescription vd) {
        return new SCCallMeLinkController(view, vd);
    }
}
