package com.tallanix.mobile.android.db.core;

import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.util.core.AbstractContentProvider;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.tallanix.mobile.android.db.LinePurchaseError;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.db.NumberExpireWarningData;
import com.tallanix.mobile.android.util.Str;

public class TallanixContentProvider extends AbstractContentProvider<String> {
    /**
     * Entity classes passed both to the DatabaseHelper and to initialize; a table class missing
     * from this list is not registered by this provider.
     */
    private static final Class[] CLASSES = {NumberData.class,NumberExpireWarningData.class,LinePurchaseError.class};
    public static String AUTHORITY = "com.tallanix.mobile.android.prvcontent";
    private static int VERSION = 13;

    public static Uri getDataUri(final String uriPath){
        return Uri.parse("content://" + AUTHORITY + "/" + uriPath);
    }

    @Override
	public boolean onCreate() {
        Ln.d("tallanix", "TallanixContentProvider.onCreate()");
		return false;
	}

    @Override
    protected boolean lazyInitialize() {
        Ln.d("tallanix", "TallanixContentProvider.lazyInitialize()");

        // Without a logged-in profile there is no email to name the file, so this throws before
        // any helper is created.
        if(SCProfileHandler.instance().getProfile() == null)
            throw new IllegalStateException("No profile found. " +
                    "Database access is per user -> you have to log in first!");

        final String email = SCProfileHandler.instance().getProfile().getEmail();
        if(!Str.isEmpty(email)){
            // One file per account, named "tallanix_" plus the profile email plus ".sqlite".
            super.setHelper(new DatabaseHelper(CLASSES, "tallanix_" + email + ".sqlite", VERSION, getContext()));
        }else
            throw new IllegalStateException("The user's profile has no email failed - " +
                    "unable to create per-user database!");

        // Reached only after setHelper has run, because both failure paths above throw first.
        super.setAuthority(AUTHORITY);
        super.initialize(CLASSES);

        Ln.d("tallanix", "TallanixContentProvider.lazyInitialize() - done.");
        return true;
     }
}
