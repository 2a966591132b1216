package com.gartaria.ics.deviceapi;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f040001;
        public static final int exit = 0x7f04000f;
        public static final int notification_title_data_logging = 0x7f040023;
        public static final int notification_ticker_data_logging = 0x7f040022;
        public static final int btn_more_info = 0x7f040002;
        public static final int btn_stop = 0x7f040003;

        public static final int gartaria_no_error = 0x7f04001c;
        public static final int gartaria_pending = 0x7f04001d;
        public static final int gartaria_201_created = 0x7f040011;
        public static final int gartaria_202_deleted = 0x7f040012;
        public static final int gartaria_204_changed = 0x7f040013;
        public static final int gartaria_205_content = 0x7f040014;
        public static final int gartaria_206_busy = 0x7f040015;
        public static final int gartaria_400_bad_request = 0x7f040016;
        public static final int gartaria_401_unauthorized = 0x7f040017;
        public static final int gartaria_404_not_found = 0x7f040018;
        public static final int gartaria_405_method_not_allowed = 0x7f040019;
        public static final int gartaria_406_not_acceptable = 0x7f04001a;
        public static final int gartaria_501_not_implemented = 0x7f04001b;

        public static final int datalog_error_internal_error = 0x7f04000a;
        public static final int datalog_error_cannot_connect_to_device = 0x7f040006;
        public static final int datalog_error_upload_period_set_to_0 = 0x7f04000e;
        public static final int datalog_error_cannot_upload_packet = 0x7f040007;
        public static final int datalog_error_invalid_cloud_host = 0x7f04000b;
        public static final int datalog_error_invalid_mqtt_configuration = 0x7f04000c;
        public static final int datalog_error_device_disconnected = 0x7f040008;
        public static final int datalog_error_get_datalog_command_failed = 0x7f040009;
        public static final int datalog_error_unkown = 0x7f04000d;

        public static final int initialization = 0x7f040010;
        public static final int connecting_to_device = 0x7f040005;
        public static final int connected_to_device = 0x7f040004;
        public static final int no = 0x7f04001f;
        public static final int notification_relay_ticker = 0x7f040021;
        public static final int notification_relay_content_title = 0x7f040020;
        public static final int relay_error_unknown = 0x7f040029;
        public static final int relay_error_cannot_resolve_host = 0x7f040024;
        public static final int relay_error_device_disconnected = 0x7f040025;
        public static final int relay_error_remote_disconnected = 0x7f040028;
        public static final int relay_error_invalid_intent_argument = 0x7f040027;
        public static final int relay_error_unkown_device = 0x7f04002a;
        public static final int relay_error_invalid_credentials = 0x7f040026;
        public static final int relay_notification_title = 0x7f04002b;
    }

    public static final class raw {
        private raw() {}

        public static final int snapshot = 0x7f030000;

    }
}
