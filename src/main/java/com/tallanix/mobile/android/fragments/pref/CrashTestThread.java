/*
 * A thread whose run method logs one debug line and then throws a RuntimeException. The exception
 * is uncaught on this thread, so whatever crash handler is installed receives it.
 */
package com.tallanix.mobile.android.fragments.pref;

import com.belmevia.lib.androidlog.Ln;

class CrashTestThread extends Thread {

    final CrashTestClickListener listener;


    //------------------------------------------------
    //Constructors
    //------------------------------------------------

    CrashTestThread(final CrashTestClickListener listener) {
        super();
        // The listener is only stored here; run never reads it.
        this.listener = listener;
    }

    //------------------------------------------------
    //Overridden methods
    //------------------------------------------------

    @Override
    public void run() {
        Ln.d("c2app", "PrefMainFragment.prefTest.run()");
        // The exception is uncaught and ends this thread; whatever crash handler is installed
        // receives it.
        throw new RuntimeException("This exception was thrown to test the crash handler");
    }
}
