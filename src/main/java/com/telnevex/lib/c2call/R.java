package com.telnevex.lib.c2call;

public final class R {
    private R() {
        // Private constructor to enforce noninstantiability
    }

    public static final class string {
        public static final int app_name = 0x7f10008a;
        private string() {}
    }

}
