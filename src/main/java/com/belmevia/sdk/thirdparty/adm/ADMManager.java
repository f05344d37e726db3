/*
 * Keeps one shared manager that checks once whether the class named "a.a.a.a.a" can be loaded and
 * caches that answer. It also runs a registration step through a_2: it calls a() and calls b()
 * only when that result is null. register returns true when no exception is thrown and false
 * otherwise.
 */
package com.belmevia.sdk.thirdparty.adm;

import a.a.a.a.a_2;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;

public class ADMManager {

    private static ADMManager instance = new ADMManager();

    /**
     * Null means the class lookup has not run yet; the first isAvailable call fixes the value for
     * the process.
     */
    private Boolean _isAvailable = null; 

    private ADMManager() {
    }

    public static ADMManager instance() {
        return instance;
    }


    public boolean isAvailable() {
        if(_isAvailable != null)
            return _isAvailable;

        try {
            Class.forName("a.a.a.a.a");
            _isAvailable = true;
        }
        catch (Exception e) {
            _isAvailable = false;
        }
        return _isAvailable;
    }

    public boolean register(Context context) {
        Ln.d("fc_tmp", "ADMManager.register()...");
        try
        {
            final a_2 reg = new a_2(context);
            String regId = reg.a();
            if(regId == null) {
                Ln.d("fc_tmp", "ADMManager.register()... - no regId found -> startRegister()");
                reg.b();
            }
            else {
                Ln.d("fc_tmp", "ADMManager.register()... - existing regId found: %s", regId);
            }
            return true;
        }
        catch(Exception ex) {
            Ln.w("fc_error", "* * * Warning: ADM not available: %s", ex);
        }
        return false;
    }

}
