package com.obledex.app.feature.settings;

public final class R {
	public static final class style {
		public static int Text_Body2 = 2131952037;
		public static int Text_Button = 2131952040;
		public static int Text_Caption = 2131952039;
		public static int Text_Sub1 = 2131952038;

		private style() {
		}
	}

	public static final class drawable {
		public static int icon_check = 2131231057;

		private drawable() {
		}
	}

	public static final class dimen {
		public static int spacing_l = 2131165377;
		public static int spacing_m = 2131165378;
		public static int spacing_sm = 2131165380;
		public static int spacing_xl = 2131165381;
		public static int spacing_xs = 2131165382;

		private dimen() {
		}
	}

	public static final class string {
		public static int account_import_error_headline = 2131888867;
		public static int account_import_error_infotext = 2131888868;
		public static int account_import_error_infotext_already_migrated = 2131888869;
		public static int account_import_error_infotext_source_already_migrated = 2131888870;
		public static int account_import_error_subline = 2131888871;
		public static int account_import_success_accounts_merged = 2131888872;
		public static int account_import_success_headline = 2131888873;
		public static int account_import_success_infotext = 2131888874;
		public static int button_label_ok = 2131886271;
		public static int account_edit_delete = 2131886128;

		public static int account_edit_delete_account_message = 2131886129;

		public static int account_edit_delete_account_title = 2131886130;

		public static int account_edit_delete_placeholder = 2131886131;

		public static int account_edit_mail_hint = 2131886132;

		public static int account_edit_verification_mail_sent = 2131886133;

		public static int actor_settings_eula_agreed = 2131886191;

		public static int add_language_headline = 2131886200;

		public static int add_language_subline = 2131886201;

		public static int blocked_users_blocked = 2131886248;

		public static int blocked_users_empty_state_headline = 2131886249;

		public static int blocked_users_headline = 2131886250;

		public static int blocked_users_successfully_unblocked = 2131886251;

		public static int blocked_users_unblock = 2131886252;

		public static int email_address_verified_message = 2131886583;

		public static int email_address_verified_message_marketing_opt_in = 2131886584;

		public static int email_address_verified_no = 2131886585;

		public static int email_address_verified_title = 2131886586;

		public static int email_address_verified_yes = 2131886587;

		public static int email_not_verified_hard_bounce_text = 2131886588;

		public static int email_not_verified_hard_bounce_title = 2131886589;

		public static int email_not_verified_resend = 2131886590;

		public static int email_not_verified_soft_bounce_text = 2131886591;

		public static int email_not_verified_soft_bounce_title = 2131886592;

		public static int email_not_verified_variant_0_message = 2131886593;

		public static int email_not_verified_variant_0_title = 2131886594;

		public static int email_not_verified_variant_1_message = 2131886595;

		public static int email_not_verified_variant_1_title = 2131886596;

		public static int languages_add_language = 2131887179;

		public static int languages_headline = 2131887180;

		public static int languages_subline = 2131887181;

		public static int remove_language_headline = 2131887438;

		public static int remove_language_subline = 2131887439;

		public static int settings_account_transfer = 2131887510;

		public static int settings_add_cards_last = 2131887511;

		public static int settings_audio = 2131887512;

		public static int settings_audio_section = 2131887513;

		public static int settings_blocked_users = 2131887514;

		public static int settings_chat_preference = 2131887515;

		public static int settings_chat_preference_default = 2131887516;

		public static int settings_chat_preference_friends_only = 2131887517;

		public static int settings_developer_premium = 2131887518;

		public static int settings_developer_section = 2131887519;

		public static int settings_edit_changes_saved = 2131887520;

		public static int settings_edit_logout = 2131887521;

		public static int settings_edit_logout_question = 2131887522;

		public static int settings_edit_logout_question_facebook = 2131887523;

		public static int settings_edit_password_hint = 2131887524;

		public static int settings_edit_toolbar_title = 2131887525;

		public static int settings_edit_username_label = 2131887526;

		public static int settings_elo_account_section = 2131887527;

		public static int settings_elo_plus_subscription_management = 2131887528;

		public static int settings_elo_premium = 2131887529;

		public static int settings_faq = 2131887530;

		public static int settings_feedback_section = 2131887531;

		public static int settings_game_challenge_preference = 2131887532;

		public static int settings_game_challenge_preference_default = 2131887533;

		public static int settings_game_challenge_preference_friends_only = 2131887534;

		public static int settings_game_effect_volume = 2131887535;

		public static int settings_game_music_volume = 2131887536;

		public static int settings_information_section = 2131887537;

		public static int settings_languages = 2131887538;

		public static int settings_languages_section = 2131887539;

		public static int settings_look_and_feel_section = 2131887540;

		public static int settings_notification_extensive = 2131887541;

		public static int settings_notification_none = 2131887542;

		public static int settings_notification_restrained = 2131887543;

		public static int settings_notification_settings = 2131887544;

		public static int settings_online_users_option = 2131887545;

		public static int settings_online_users_option_all_players = 2131887546;

		public static int settings_online_users_option_friends_only = 2131887547;

		public static int settings_online_users_option_none = 2131887548;

		public static int settings_optimize_elo = 2131887549;

		public static int settings_privacy_policy = 2131887550;

		public static int settings_provide_feedback = 2131887551;

		public static int settings_rate_elo = 2131887552;

		public static int settings_redeem_code = 2131887553;

		public static int settings_render_cards_in_background = 2131887554;

		public static int settings_shake_gesture_for_feedback = 2131887555;

		public static int settings_show_daily_streak_popup = 2131887556;

		public static int settings_terms_and_conditions = 2131887557;

		public static int settings_theme_auto_mode = 2131887558;

		public static int settings_theme_dark_mode = 2131887559;

		public static int settings_theme_elo_1_mode = 2131887560;

		public static int settings_theme_light_mode = 2131887561;

		public static int settings_toolbar_title = 2131887562;

		public static int settings_user_consent_information = 2131887563;

		public static int settings_vacation_benefit_1 = 2131887564;

		public static int settings_vacation_benefit_2 = 2131887565;

		public static int settings_vacation_benefit_3 = 2131887566;

		public static int settings_vacation_benefit_4 = 2131887567;

		public static int settings_vacation_headline = 2131887568;

		public static int settings_vacation_section = 2131887569;

		public static int settings_vacation_section_basic = 2131887570;

		public static int settings_version = 2131887571;

		public static int settings_vibrations = 2131887572;

		public static int welcome_back_dialog_button = 2131888091;

		public static int welcome_back_dialog_headline = 2131888092;

		public static int welcome_back_dialog_subline = 2131888093;

		private string() {
		}
	}

	private R() {
	}
}
