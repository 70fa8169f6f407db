package com.obledex.app.feature.legacy;

public final class R {
    private R() {
    }

    public static final class color {
        public static int light_mode_base_color = 2131099770;

        private color() {
        }
    }

    public static final class id {
        public static int elo_plus_badge = 2131363121;
        public static int expand_button = 2131363122;
        public static int notification_badge = 2131363123;
        public static int open_games_button = 2131363124;
        public static int wallet = 2131363125;
        public static int tag = 2131363377;
        public static int timestamp = 2131363378;
        public static int message = 2131363379;
        public static int stacktrace_label = 2131363380;
        public static int stacktrace = 2131363381;

        private id() {
        }
    }

    public static final class layout {
        private layout() {}

        public static int big_list_header = 2131558505;
        public static int button_item = 2131558506;
        public static int element_divider = 2131558507;
        public static int horizontal_item_list = 2131558508;
        public static int label_value_item = 2131558509;
        public static int link_item = 2131558510;
        public static int list_divider = 2131558511;
        public static int opponent_comparison_item = 2131558512;
        public static int share_item = 2131558513;
        public static int text_input_item = 2131558515;
        public static int cardstack_wallet = 2131559269;
        public static int events = 2131559270;
        public static int main_navigation_bar = 2131559271;
        public static int main_navigation_bar_avatar_item = 2131559272;
        public static int main_navigation_bar_item = 2131559273;
        public static int signin_credentials = 2131559274;
        public static int user_profile_tabbar_item = 2131559275;
        public static int empty_state_item = 2131559524;
        public static int error_log_item = 2131559525;
        public static int edit_image = 2131559527;
    }

    public static final class plurals {
        public static int card_stack_wallet_no_ads = 2131755018;
        public static int elo_plus_tickets_jewels_earned_message = 2131755056;
        public static int game_of_the_week_rankings_elo_points = 2131755076;
        public static int game_of_the_week_rankings_points = 2131755077;
        public static int game_of_the_week_votes = 2131755078;

        private plurals() {
        }
    }

    public static final class string {
        public static int authentication_error_handling_deprecated_headline = 2131886236;
        public static int authentication_error_handling_deprecated_subline = 2131886237;
        public static int authentication_error_handling_login_failed_headline = 2131886238;
        public static int authentication_error_handling_login_failed_subline = 2131886239;
        public static int authentication_error_handling_maintenance_headline = 2131886240;
        public static int authentication_error_handling_maintenance_subline = 2131886241;
        public static int authentication_error_unknown = 2131886243;
        public static int elo_plus_tickets_jewels_earned_button = 2131886580;
        public static int elo_plus_tickets_ticket_earned_headline = 2131886581;
        public static int friends_notification_friend_request_accepted = 2131886719;
        public static int friends_notification_friend_request_info = 2131886720;
        public static int friends_notification_friend_request_subline = 2131886721;
        public static int friends_notification_group_invitation_subline = 2131886722;
        public static int friends_notification_new_message_in_group_subline = 2131886723;
        public static int friends_notification_new_message_info = 2131886724;
        public static int game_of_the_week_congratulate_friend = 2131886901;
        public static int game_of_the_week_rankings_congratulate = 2131886902;
        public static int game_of_the_week_rankings_congratulated = 2131886903;
        public static int game_of_the_week_rankings_headline = 2131886904;
        public static int game_of_the_week_rankings_subline = 2131886905;
        public static int game_of_the_week_voting_headline = 2131886906;
        public static int game_of_the_week_voting_subline = 2131886907;
        public static int game_profile_players = 2131886930;
        public static int game_slot_all_games = 2131888616;
        public static int game_start_search_game_hint = 2131886956;
        public static int game_start_section_actor_favorite_games = 2131886958;
        public static int game_start_section_common_favorite_games = 2131886961;
        public static int game_start_section_opponent_favorite_games = 2131886967;
        public static int game_start_section_room_only = 2131886969;
        public static int game_start_section_room_only_hint = 2131886970;
        public static int invitation_added_to_clipboard = 2131887108;
        public static int invitation_description = 2131887113;
        public static int invitation_description_game_context = 2131887114;
        public static int invitation_description_group = 2131887115;
        public static int invitation_group_name_list = 2131887116;
        public static int invitation_group_name_list_additional = 2131887117;
        public static int invitation_group_name_list_single = 2131887118;
        public static int invitation_link_invalid = 2131887127;
        public static int invitation_title = 2131887128;
        public static int invitation_title_daily_puzzle = 2131887129;
        public static int invitation_title_game_context = 2131887130;
        public static int invitation_title_tournament = 2131887131;
        public static int loading_elo_claim = 2131887187;
        public static int loading_users_online = 2131887188;
        public static int main_navigation_bar_friends = 2131887194;
        public static int main_navigation_bar_games = 2131887195;
        public static int main_navigation_bar_groups = 2131887196;
        public static int main_navigation_bar_profile = 2131888866;
        public static int main_navigation_bar_tournaments = 2131887198;
        public static int notification_no_active_matches_text = 2131888610;
        public static int notification_no_active_matches_title = 2131888611;
        public static int onboarding_select_category_finished_headline = 2131888612;
        public static int onboarding_select_category_finished_subline = 2131888613;
        public static int onboarding_select_category_search_games_headline = 2131888614;
        public static int onboarding_select_category_search_games_subline = 2131888615;
        public static int pool_party_notification_headline_failed = 2131887337;
        public static int pool_party_notification_subline = 2131887338;
        public static int pool_party_notification_subline_failed = 2131887339;
        public static int pool_party_notification_subline_failed_elo_plus = 2131887340;
        public static int pool_party_notification_tap_info = 2131887341;
        public static int pool_party_notification_tap_info_failed = 2131887342;
        public static int pool_party_notification_tap_info_failed_elo_plus = 2131887343;
        public static int ranking_entry_played_xxx_ago = 2131887409;
        public static int ranking_segment_connoiseur = 2131887411;
        public static int ranking_segment_expert = 2131887412;
        public static int ranking_segment_legend = 2131887413;
        public static int ranking_segment_player = 2131887414;
        public static int ranking_segment_veteran = 2131887415;
        public static int rankings_actor_not_ranked = 2131887416;
        public static int rankings_empty_state_headline = 2131887417;
        public static int rankings_empty_state_headline_group = 2131887418;
        public static int rankings_empty_state_subline = 2131887419;
        public static int rankings_empty_state_subline_group = 2131887420;
        public static int rankings_game_of_the_week_subline = 2131887421;
        public static int rankings_headline = 2131887422;
        public static int rankings_load_more = 2131887423;
        public static int rankings_subline_elo = 2131887424;
        public static int rankings_subline_highscore_max = 2131887425;
        public static int rankings_subline_highscore_min = 2131887426;
        public static int rankings_subline_match = 2131887427;
        public static int rankings_subline_sum = 2131887428;
        public static int rankings_subline_tournament = 2131887429;
        public static int share_invitation_link_copy = 2131887573;
        public static int share_invitation_link_share_link = 2131887574;
        public static int share_invitation_link_show_qrcode = 2131887575;
        public static int share_invitation_link_whatsapp = 2131887576;
        public static int share_qrcode_headline = 2131887577;
        public static int share_qrcode_subline_game = 2131887578;
        public static int share_qrcode_subline_group = 2131887579;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_Loading = 2131951626;
        public static int Text_Caption = 2131952039;
        public static int Text_Overline = 2131952036;
        public static int Text_Sub1 = 2131952038;

        private style() {
        }
    }

    public static final class drawable {
        public static int allgames = 2131231720;
        public static int game_slot_add_background = 2131231721;
        public static int game_slot_all_games_background = 2131231722;
        public static int game_slot_all_games_premium_background = 2131231723;
        public static int game_slot_premium_background = 2131231724;
        public static int icon_add = 2131231033;
        public static int icon_avatar_default = 2131231976;
        public static int icon_challenge = 2131231051;
        public static int icon_dice = 2131231062;
        public static int icon_favorite = 2131231080;
        public static int icon_favorite_filled = 2131231081;
        public static int icon_group = 2131231090;
        public static int icon_info_circle = 2131231098;
        public static int icon_lock = 2131231211;
        public static int icon_push = 2131231116;
        public static int icon_room = 2131231123;
        public static int splashscreen = 2131231196;
        public static int splashscreen_background = 2131231197;

        private drawable() {
        }
    }
}
