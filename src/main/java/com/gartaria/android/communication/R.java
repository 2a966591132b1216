package com.gartaria.android.communication;

public final class R {
    private R() {}

    public static final class raw {
        @SuppressWarnings("WeakerAccess")
        public static final int snapshot = 2130903040;

        private raw() {}
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2130968577;

        public static final int gartaria_201_created = 2130968593;
        public static final int gartaria_202_deleted = 2130968594;
        public static final int gartaria_204_changed = 2130968595;
        public static final int gartaria_205_content = 2130968596;
        public static final int gartaria_206_busy = 2130968597;
        public static final int gartaria_400_bad_request = 2130968598;
        public static final int gartaria_401_unauthorized = 2130968599;
        public static final int gartaria_404_not_found = 2130968600;
        public static final int gartaria_405_method_not_allowed = 2130968601;
        public static final int gartaria_406_not_acceptable = 2130968602;
        public static final int gartaria_501_not_implemented = 2130968603;
        public static final int gartaria_no_error = 2130968604;
        public static final int gartaria_pending = 2130968605;

    }
}
