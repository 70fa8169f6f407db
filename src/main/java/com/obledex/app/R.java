package com.obledex.app;

public final class R {
	private R() {
	}

	public static final class mipmap {
		public static int ic_launcher = 2131689472;

		public static int ic_launcher_background = 2131689473;

		public static int ic_launcher_foreground = 2131689474;

		public static int ic_launcher_round = 2131689475;

		private mipmap() {
		}
	}

	public static final class string {
		public static int app_name = 2131886222;

		public static int asset_statements = 2131886234;

		public static int com_google_firebase_crashlytics_mapping_file_id = 2131886385;

		public static int com_google_firebase_crashlytics_version_control_info = 2131886386;

		public static int default_web_client_id = 2131886565;

		public static int facebook_app_id = 2131886665;

		public static int facebook_client_token = 2131886666;

		public static int firebase_database_url = 2131886701;

		public static int gcm_defaultSenderId = 2131886973;

		public static int google_api_key = 2131886982;

		public static int google_app_id = 2131886983;

		public static int google_crash_reporting_api_key = 2131886984;

		public static int google_storage_bucket = 2131886985;

		public static int google_web_client_id = 2131886986;

		public static int main_navigation_bar_shop = 2131887197;

		public static int notification_channel_id = 2131887254;

		public static int notification_channel_name = 2131887255;

		public static int project_id = 2131887344;

		public static int update_user_consent_information_failed_message = 2131887990;

		public static int update_user_consent_information_failed_title = 2131887991;

		private string() {
		}
	}

	public static final class xml {
		public static int elo_backup_rules = 2132082691;

		public static int file_paths = 2132082692;

		public static int gma_ad_services_config = 2132082693;

		public static int network_security_config = 2132082695;

		private xml() {
		}
	}
}
