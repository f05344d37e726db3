package com.belmevia.lib.androidlog;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name=0x7f10008a;

        private string() {}
    }
}
