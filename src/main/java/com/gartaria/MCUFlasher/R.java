package com.gartaria.MCUFlasher;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

	public static final class xml {
		public static final int config = 2131034112;
		public static final int network_security_config = 2131034113;
	}

	public static final class mipmap {
		public static final int ic_launcher = 2130837504;
	}

	public static final class string {
		public static final int activity_name = 2130968576;
		public static final int app_name = 2130968577;
		public static final int btn_more_info = 2130968578;
		public static final int btn_stop = 2130968579;
		public static final int connected_to_device = 2130968580;
		public static final int connecting_to_device = 2130968581;
		public static final int datalog_error_cannot_connect_to_device = 2130968582;
		public static final int datalog_error_cannot_upload_packet = 2130968583;
		public static final int datalog_error_device_disconnected = 2130968584;
		public static final int datalog_error_get_datalog_command_failed = 2130968585;
		public static final int datalog_error_internal_error = 2130968586;
		public static final int datalog_error_invalid_cloud_host = 2130968587;
		public static final int datalog_error_invalid_mqtt_configuration = 2130968588;
		public static final int datalog_error_unkown = 2130968589;
		public static final int datalog_error_upload_period_set_to_0 = 2130968590;

		public static final int exit = 2130968591;
		public static final int initialization = 2130968592;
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

		public static final int launcher_name = 2130968606;
		public static final int no = 2130968607;
		public static final int notification_relay_content_title = 2130968608;
		public static final int notification_relay_ticker = 2130968609;
		public static final int notification_ticker_data_logging = 2130968610;
		public static final int notification_title_data_logging = 2130968611;

		public static final int relay_error_cannot_resolve_host = 2130968612;
		public static final int relay_error_device_disconnected = 2130968613;
		public static final int relay_error_invalid_credentials = 2130968614;
		public static final int relay_error_invalid_intent_argument = 2130968615;
		public static final int relay_error_remote_disconnected = 2130968616;
		public static final int relay_error_unknown = 2130968617;
		public static final int relay_error_unkown_device = 2130968618;
		public static final int relay_notification_title = 2130968619;
	}

	public static final class drawable {
		public static final int screen = 2130771968;
	}

	public static final class raw {
		public static final int snapshot = 2130903040;
	}
}
