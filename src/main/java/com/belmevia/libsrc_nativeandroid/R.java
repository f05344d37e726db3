package com.belmevia.libsrc_nativeandroid;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int app_name = 2131755146;

        private string() {
        }
    }

}
