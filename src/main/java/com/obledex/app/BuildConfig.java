package com.obledex.app;

public final class BuildConfig {
	public static final String ANALYTICS_SERVICE_URL = "https://analytics-service-live.playhub.example";

	public static final String APPLICATION_ID = "com.obledex.app";

	public static final String BUILD_TYPE = "release";

	public static final boolean DEBUG = false;

	public static final String DICTIONARY_SERVICE_URL = "https://dictionary-service-live.playhub.example";

	public static final String FAQ_URL = "https://www.playhub.example/spieleplattform-app-faqs.html";

	public static final String FLAVOR = "live";

	public static final String IMAGE_SERVICE_URL = "https://image-service-live.playhub.example";

	public static final String IMPRESSUM_URL = "https://www.playhub.example/legal/impressum";

	public static final String MAIL_SERVICE_URL = "https://mail-service-live.playhub.example/v1";

	public static final String META_ACHIEVEMENTS_URL = "https://configuration-files.playhub.example/master/achievements_v2.json";

	public static final String NEWS_URL = "https://configuration-files.playhub.example/master/news.json";

	public static final String ONLINE_COUNT_URL = "https://websocket-service-live.playhub.example/v1/sessions/activeCount";

	public static final String PACKAGESERVICE_URL = "https://package-service-repository-live.playhub.example/v3";

	public static final String PRIVACY_POLICY_URL = "https://www.playhub.example/legal/datenschutz";

	public static final String SESSIONS_URL = "https://websocket-service-live.playhub.example";

	public static final String TERMS_AND_CONDITIONS_URL = "https://www.playhub.example/legal/agbs";

	public static final String USERS_URL = "https://user-service-live.playhub.example";

	public static final int VERSION_CODE = 3834;

	public static final String VERSION_NAME = "1.13.22";

	public static final String WEBSOCKET_URL = "wss://websocket-service-ws-live.playhub.example";

	public BuildConfig() {
	}
}
