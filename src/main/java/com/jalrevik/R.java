package com.jalrevik;

public final class R {
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689559;
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131099703;
        public static final int purple_200 = 2131099945;
        public static final int purple_500 = 2131099946;
        public static final int purple_700 = 2131099947;
        public static final int teal_200 = 2131099962;
        public static final int teal_700 = 2131099963;
        public static final int white = 2131099977;
    }
}
