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

	public static final class layout {
		public static int news_tag_item = 2131559268;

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
