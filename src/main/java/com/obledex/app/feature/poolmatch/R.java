package com.obledex.app.feature.poolmatch;

public final class R {
	public static final class plurals {
		public static int active_newbie_matches_button = 2131755009;

		public static int active_newbie_matches_message = 2131755010;

		private plurals() {
		}
	}

	public static final class string {
		public static int active_newbie_matches_title = 2131886175;

		private string() {
		}
	}

	private R() {
	}
}
