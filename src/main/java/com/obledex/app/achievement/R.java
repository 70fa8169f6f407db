package com.obledex.app.achievement;

public final class R {
	private R() {
	}

	public static final class attr {
		public static int baseColor = 2130968667;

		public static int cornerRadius = 2130968785;

		public static int effect = 2130968843;

		public static int gravity = 2130968901;

		public static int horizontalSpacing = 2130968909;

		public static int level = 2130969017;

		public static int levelCount = 2130969018;

		public static int levelGap = 2130969019;

		public static int levelSize = 2130969020;

		public static int levelSpacing = 2130969021;

		public static int overlap = 2130969120;

		public static int progress = 2130969157;

		public static int step1Color = 2130969257;

		public static int step2Color = 2130969258;

		public static int step3Color = 2130969259;

		public static int text = 2130969279;

		public static int textAppearance = 2130969281;

		public static int textColor = 2130969295;

		public static int titleColor = 2130969324;

		public static int verticalSpacing = 2130969364;

		private attr() {
		}
	}

	public static final class dimen {
		public static int achievement_popup_confetti_size = 2131165643;

		public static int achievement_popup_velocity_normal = 2131165644;

		public static int achievement_popup_velocity_slow = 2131165645;

		public static int title_height = 2131165387;

		private dimen() {
		}
	}

	public static final class drawable {
		public static int icon_lock = 2131231211;

		public static int icon_null = 2131231464;

		private drawable() {
		}
	}

	public static final class id {
		public static int achievement_metrics = 2131362610;

		public static int center = 2131361934;

		public static int confetti = 2131362609;

		public static int current_achievement_level = 2131362613;

		public static int default_height = 2131362614;

		public static int description = 2131362615;

		public static int difficulty_label = 2131362616;

		public static int equip_button = 2131362617;

		public static int equipped_label = 2131362619;

		public static int game_icon = 2131362620;

		public static int hidden_title_label = 2131362625;

		public static int opponent_check_mark = 2131362626;

		public static int progress_details = 2131362627;

		public static int progress_details_label = 2131362628;

		public static int rarity_label = 2131362629;

		public static int start = 2131362281;

		public static int user_check_mark = 2131362633;

		private id() {
		}
	}

	public static final class layout {
		public static int achievement_item = 2131558756;

		public static int achievement_level = 2131558757;

		public static int achievement_metrics = 2131558758;

		public static int achievement_progress_detail = 2131558759;

		public static int achievement_progress_popup = 2131558760;

		public static int game_comparison_item = 2131558761;

		public static int hidden_titles_item = 2131558762;

		public static int title_comparison_item = 2131558763;

		private layout() {
		}
	}

	public static final class plurals {
		public static int hidden_titles_item_headline = 2131755399;

		public static int hidden_titles_item_subline = 2131755400;

		private plurals() {
		}
	}

	public static final class style {
		public static int Text_Button = 2131952040;

		public static int Text_Overline_Bold = 2131952035;

		public static int Title_Big = 2131952290;

		private style() {
		}
	}

	public static final class styleable {
		public static int AchievementItemView_levelSpacing = 0;

		public static int AchievementMetricView_baseColor = 0;

		public static int AchievementMetricView_cornerRadius = 1;

		public static int AchievementMetricView_level = 2;

		public static int AchievementMetricView_levelGap = 3;

		public static int AchievementMetricView_levelSize = 4;

		public static int AchievementMetricView_step1Color = 5;

		public static int AchievementMetricView_step2Color = 6;

		public static int AchievementMetricView_step3Color = 7;

		public static int AchievementProgressDetailsView_horizontalSpacing = 0;

		public static int AchievementProgressDetailsView_verticalSpacing = 1;

		public static int AchievementView_effect = 0;

		public static int AchievementView_gravity = 1;

		public static int AchievementView_level = 2;

		public static int AchievementView_levelCount = 3;

		public static int AchievementView_overlap = 4;

		public static int AchievementView_progress = 5;

		public static int AchievementView_text = 6;

		public static int AchievementView_textAppearance = 7;

		public static int AchievementView_textColor = 8;

		public static int AchievementView_titleColor = 9;

		public static int TitleComparisonItemView_levelSpacing = 0;

		public static int[] AchievementItemView = { 2130969021 };

		public static int[] AchievementMetricView = { 2130968667, 2130968785, 2130969017, 2130969019, 2130969020,
				2130969257, 2130969258, 2130969259 };

		public static int[] AchievementProgressDetailsView = { 2130968909, 2130969364 };

		public static int[] AchievementView = { 2130968843, 2130968901, 2130969017, 2130969018, 2130969120, 2130969157,
				2130969279, 2130969281, 2130969295, 2130969324 };

		public static int[] TitleComparisonItemView = { 2130969021 };

		private styleable() {
		}
	}
}
