package com.obledex.app.feature.news;

public final class R {
	private R() {
	}

	public static final class style {
		public static int Text_H4 = 2131952802;
		public static int Text_H5 = 2131952803;
		public static int Text_H6 = 2131952804;

		private style() {
		}
	}

	public static final class id {
		public static int image_1 = 2131362109;
		public static int image_2 = 2131362110;
		public static int headline_1 = 2131363382;
		public static int subline_1 = 2131363383;
		public static int headline_2 = 2131363384;
		public static int subline_2 = 2131363385;
		public static int tags_barrier = 2131363386;
		public static int tags = 2131363387;
		public static int creation_date = 2131363388;
		public static int avatar = 2131363389;
		public static int new_badge = 2131363390;

		private id() {
		}
	}

	public static final class layout {
		public static int news_tag_item = 2131559268;
		public static int news_item = 2131559526;

		private layout() {
		}
	}

	public static final class string {
		public static int latest_news_headline = 2131887182;

		public static int latest_news_subline = 2131887183;

		public static int news_custom_card_button_label = 2131887245;

		public static int news_item_creation_date = 2131887246;

		private string() {
		}
	}
}
