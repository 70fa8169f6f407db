package com.obledex.app.feature.user;

public final class R {
    private R() {}

    public static final class style {
        public static int Text_Button = 2131952040;
        public static int Text_Caption = 2131952039;
        public static int Text_Sub1 = 2131952038;

        private style() {
        }
    }

    public static final class array {
        public static int about_me_predefined_text = 2130903040;

        private array() {}
    }

    public static final class drawable {
        public static int banner_plus = 2131230866;

        private drawable() {}
    }

    public static final class plurals {
        public static int actor_profile_scoring_statistic_headline = 2131755011;

        public static int user_profile_statistic_trophy = 2131755143;

        public static int retain_game_bookmarks_select_more_games = 2131755103;

        public static int user_profile_statistic_total_match_count = 2131755142;

        public static int retain_game_bookmarks_without_games = 2131755104;

        public static int retain_game_bookmarks_deselect_games = 2131755102;

        public static int user_profile_running_matches = 2131755140;

        public static int user_profile_statistic_puzzle = 2131755141;

        private plurals() {}
    }

    public static final class string {
        public static int ranking_elo_points = 2131887408;
        public static int ranking_points = 2131887410;
        public static int report_user_dialog_report = 2131887467;

        public static int user_statistics_headline_actor = 2131888077;

        public static int user_statistic_item_total = 2131888068;

        public static int retain_game_bookmarks_header = 2131887485;

        public static int retain_game_bookmarks_elo_plus_button = 2131887484;

        public static int actor_profile_footer_headline = 2131886181;

        public static int user_profile_invited_headline_actor = 2131888035;

        public static int user_profile_elo_news = 2131888021;

        public static int report_user_dialog_thank_you = 2131887468;

        public static int user_profile_copied_username_to_clipboard = 2131888019;

        public static int report_user_dialog_thank_you_message = 2131887469;

        public static int actor_profile_invtation_link = 2131886184;

        public static int user_profile_invited_headline = 2131888034;

        public static int user_profile_comparison_statistic_versus = 2131888017;

        public static int user_statistic_item_times_played = 2131888067;

        public static int user_chat_not_found_headline = 2131887996;

        public static int user_profile_statistics = 2131888060;

        public static int user_profile_elo_plus_expires_tomorrow = 2131888024;

        public static int report_user_dialog_headline = 2131887462;

        public static int user_profile_last_online = 2131888040;

        public static int user_profile_invited_by_headline = 2131888032;

        public static int invited_users_delete_confirmation_dialog_message = 2131887132;

        public static int user_profile_chat = 2131888016;

        public static int user_chat_delete_chat_history_delete = 2131887993;

        public static int invited_users_delete_confirmation_dialog_title = 2131887133;

        public static int invited_users_info_text = 2131887136;

        public static int user_profile_invited_me_to_elo_success = 2131888037;

        public static int user_statistics_game_bookmarks_actor = 2131888074;

        public static int actor_profile_unsafe_account_add_email_address = 2131886186;

        public static int actor_profile_unsafe_account_update_email_address = 2131886188;

        public static int report_user_dialog_reason_spam = 2131887466;

        public static int actor_profile_unsafe_account_headline = 2131886187;

        public static int invited_users_headline_actor = 2131887135;

        public static int user_profile_befriend = 2131888013;

        public static int user_profile_member_since_header = 2131888042;

        public static int user_profile_elo_plus_headline = 2131888025;

        public static int actor_profile_heart_count_info = 2131886183;

        public static int user_profile_suspend = 2131888061;

        public static int actor_profile_puzzle_trophies_by_games = 2131886185;

        public static int user_statistics_all_subline = 2131888072;

        public static int actor_profile_unsafe_account_verify_email_address = 2131886189;

        public static int user_profile_picture_upload_headline = 2131888050;

        public static int user_profile_speaks = 2131888058;

        public static int about_me_dialog_hint = 2131886126;

        public static int user_profile_feedback = 2131888028;

        public static int retain_game_bookmarks_button = 2131887483;

        public static int user_statistic_item_not_yet_played = 2131888065;

        public static int user_profile_share_invitation_link = 2131888057;

        public static int report_user_dialog_reason_harrasment = 2131887463;

        public static int user_profile_game_bookmark_total_play_count = 2131888030;

        public static int actor_profile_footer_headline_new = 2131886182;

        public static int user_profile_not_invited_by_me = 2131888043;

        public static int user_statistics_all_leaderboards = 2131888071;

        public static int user_profile_copied_nickname_to_clipboard = 2131888018;

        public static int user_profile_invited_users_dialog_message = 2131888038;

        public static int actor_profile_all_trophies = 2131886179;

        public static int about_me_dialog_title = 2131886127;

        public static int user_profile_heart_count_info = 2131888031;

        public static int user_profile_elo_plus_subline = 2131888026;

        public static int user_profile_error_headline = 2131888027;

        public static int user_statistic_item_last_played = 2131888064;

        public static int user_profile_invited_by_headline_actor = 2131888033;

        public static int user_statistics_game_bookmarks = 2131888073;

        public static int user_statistics_game_of_the_week = 2131888075;

        public static int user_statistics_all_games = 2131888069;

        public static int actor_profile_you_speak = 2131886190;

        public static int user_profile_picture_upload_subline = 2131888051;

        public static int user_profile_scoring_statistic_victories = 2131888056;

        public static int user_statistic_item_ranking = 2131888066;

        public static int invited_users_headline = 2131887134;

        public static int user_chat_delete_chat_history_message = 2131887994;

        public static int user_statistics_headline = 2131888076;

        public static int actor_profile_all_users = 2131886180;

        public static int user_profile_report = 2131888052;

        public static int user_profile_invited_users_dialog_title = 2131888039;

        public static int user_statistics_subline = 2131888078;

        public static int user_profile_link_copied_to_clipboard = 2131888041;

        public static int user_profile_on_vacation_headline = 2131888044;

        public static int user_profile_withdraw_request = 2131888063;

        public static int user_profile_on_vacation_subline = 2131888045;

        public static int retain_game_bookmarks_message = 2131887486;

        public static int user_statistics_unlock_leaderboards = 2131888079;

        public static int user_profile_cancel_friendship = 2131888015;

        public static int user_profile_unblock_user = 2131888062;

        public static int user_profile_elo_plus_expires_at = 2131888022;

        public static int report_user_dialog_reason_inappropriate_avatar = 2131887464;

        public static int user_statistics_all_headline = 2131888070;

        public static int user_chat_delete_chat_history_title = 2131887995;

        public static int user_profile_start_a_match = 2131888059;

        public static int user_profile_invited_me_to_elo = 2131888036;

        public static int user_profile_block_user = 2131888014;

        public static int user_profile_elo_plus_expires_today = 2131888023;

        public static int user_profile_deny_friend_request = 2131888020;

        public static int user_profile_scoring_statistic_losses = 2131888055;

        public static int report_user_dialog_reason_inappropriate_name = 2131887465;

        public static int user_profile_scoring_statistic_draws = 2131888053;

        public static int user_profile_scoring_statistic_headline = 2131888054;

        public static int user_profile_footer_headline_new_to_elo = 2131888029;

        private string() {}
    }
}
