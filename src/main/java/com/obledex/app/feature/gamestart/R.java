package com.obledex.app.feature.gamestart;

/**
 * Provides access to game start-related resources (strings, plurals) used throughout the game start flow.
 */
public final class R {
    private R() { }

    /**
     * Plural resource IDs for game start functionality.
     */
    public static final class plurals {
        private plurals() { }

        public static int continue_series_message = 2131755029;
        public static int play_with_room_member_count = 2131755093;
        public static int game_profile_pool_matches_hours_ago = 2131755080;
        public static int game_profile_pool_matches_minutes_ago = 2131755081;
        public static int game_profile_active_matches_banner_headline = 2131755079;
        public static int game_start_game_game_of_the_week_subline = 2131755082;
        public static int replace_game_bookmark_times_played = 2131755101;
        public static int favorite_game_points = 2131755060;
        public static int favorite_game_elo_points = 2131755059;
    }

    /**
     * String resource IDs for game start functionality.
     */
    public static final class string {
        private string() { }

        public static int games_top_ten_section_headline = 2131886972;
        public static int play_with_invitation_headline = 2131887325;
        public static int play_with_friends_headline = 2131887321;
        public static int play_with_rooms_headline = 2131887328;
        public static int play_with_rooms_subline = 2131887329;
        public static int play_with_user_existing_match = 2131887330;
        public static int play_with_room_existing_match_offer = 2131887326;
        public static int play_with_room_select_game = 2131887327;
        public static int play_with_user_is_not_elo_plus = 2131887332;
        public static int play_with_user_invalid = 2131887331;
        public static int select_game_play_headline = 2131887501;
        public static int select_game_invitation_link_headline = 2131887500;
        public static int select_game_invitation_link_button = 2131887498;
        public static int select_game_invitation_link_divider_text = 2131887499;
        public static int select_game_play_with = 2131887502;
        public static int select_game_replace_bookmark_headline = 2131887503;
        public static int select_game_show_all_games = 2131887504;
        public static int select_player_action_already_playing_with = 2131887505;
        public static int select_player_set_favorite_game = 2131887506;
        public static int select_player_suggest_game = 2131887507;
        public static int show_all_games = 2131887608;
        public static int user_opponent_play_with = 2131888012;
        public static int play_with_friends_last_game_partners = 2131887322;
        public static int play_with_friends_recents_section_header = 2131887324;
        public static int play_with_friends_friens_section_header = 2131887320;
        public static int play_with_friends_match_offer_headline = 2131887323;
        public static int game_profile_active_matches_banner_subline = 2131886908;
        public static int game_profile_preview_banner_headline_basic = 2131886934;
        public static int game_profile_preview_banner_headline_elo_plus = 2131886935;
        public static int game_profile_preview_banner_subline_basic = 2131886936;
        public static int game_profile_preview_banner_subline_elo_plus = 2131886937;
        public static int game_profile_players = 2131886930;
        public static int game_profile_online_count = 2131886926;
        public static int game_profile_play_against_description_headline = 2131886928;
        public static int game_profile_play_against_description_subline = 2131886929;
        public static int game_profile_match_offer_description_headline = 2131886917;
        public static int game_profile_match_offer_description_subline = 2131886918;
        public static int game_profile_invitation_description_headline = 2131886915;
        public static int game_profile_invitation_description_subline = 2131886916;
        public static int game_profile_room_game_description_headline = 2131886938;
        public static int game_profile_room_game_description_subline = 2131886939;
        public static int game_profile_room_offer_subline_expanded_active_match_offer = 2131886940;
        public static int n_offers = 2131887234;
        public static int game_profile_not_available_headline = 2131886919;
        public static int game_profile_not_available_subline = 2131886920;
        public static int game_profile_pool_matches_headline = 2131886932;
        public static int game_profile_pool_matches_long_press_hint = 2131886933;
        public static int game_profile_pool_matches_empty_hint = 2131886931;
        public static int game_profile_play_active_puzzle = 2131886927;
        public static int game_profile_try_active_puzzle = 2131886947;
        public static int continue_series_title = 2131886432;
        public static int continue_series_message = 2131886429;
        public static int pool_matches_headline = 2131887336;
        public static int pool_match_live = 2131887335;
        public static int locked_headline = 2131887189;
        public static int locked_subline = 2131887193;
        public static int locked_pool_matches_title = 2131887192;
        public static int locked_pool_matches_message = 2131887191;
        public static int locked_pool_matches_got_it = 2131887190;
        public static int continue_series_message_ok = 2131886431;
        public static int continue_series_message_cancel = 2131886430;
        public static int create_match_limit_reached_title = 2131886438;
        public static int create_match_limit_reached_message = 2131886437;
        public static int groups_match_offer_headline = 2131887084;
        public static int game_start_search_game_hint = 2131886956;
        public static int game_start_search_user_search_placeholder = 2131886957;
        public static int game_start_game_new_game = 2131886952;
        public static int game_start_game_preview_game = 2131886953;
        public static int game_start_game_promotion_first_game = 2131886954;
        public static int game_start_game_promotion_new = 2131886955;
        public static int game_start_game_game_of_the_week_headline = 2131886950;
        public static int game_start_game_game_of_the_week_until_subline = 2131886951;
        public static int game_start_section_room_only = 2131886969;
        public static int game_start_section_room_only_hint = 2131886970;
        public static int game_start_section_actor_favorite_games = 2131886958;
        public static int game_start_section_opponent_favorite_games = 2131886967;
        public static int game_start_section_common_favorite_games = 2131886961;
        public static int game_start_section_game_of_the_week = 2131886965;
        public static int game_start_section_exotics = 2131886964;
        public static int game_start_section_exotic_hint = 2131886963;
        public static int game_start_section_word_and_trivia = 2131886971;
        public static int game_start_section_arcade_and_action = 2131886960;
        public static int game_start_section_puzzle_and_board = 2131886968;
        public static int game_start_section_dice_and_cards = 2131886962;
        public static int game_start_section_all_games = 2131886959;
        public static int game_start_section_game_suggestions = 2131886966;
        public static int replace_game_bookmark_headline = 2131887445;
        public static int replace_game_bookmark_replaced_subline_temporary = 2131887448;
        public static int replace_game_bookmark_subline = 2131887450;
        public static int replace_game_bookmark_subline_2_no_slots_left = 2131887451;
        public static int replace_game_bookmark_subline_gow = 2131887452;
        public static int replace_game_bookmark_headline_replaced = 2131887446;
        public static int replace_game_bookmark_nth_playground = 2131887447;
        public static int replace_game_bookmark_set_nth = 2131887449;
        public static int replace_game_bookmark_exchange = 2131887444;
        public static int replace_game_bookmark_cancel_swap = 2131887443;
        public static int replace_game_bookmark_usable_by_elo_plus = 2131887453;
        public static int game_profile_choose_language_headline = 2131886913;
        public static int game_profile_choose_language_subline = 2131886914;
        public static int game_profile_choose_language_dialog_headline = 2131886911;
        public static int game_profile_choose_language_dialog_subline = 2131886912;
        public static int game_profile_not_my_language_dialog_headline = 2131886921;
        public static int game_profile_not_my_language_dialog_subline = 2131886925;
        public static int game_profile_not_my_language_dialog_message = 2131886922;
        public static int game_profile_not_my_language_dialog_positive_button = 2131886924;
        public static int game_profile_not_my_language_dialog_negative_button = 2131886923;
        public static int invitation_bonus_title = 2131887112;
        public static int invitation_bonus_message = 2131887111;
        public static int invitation_bonus_invite = 2131887109;
        public static int invitation_bonus_later = 2131887110;
        public static int favorite_games_headline = 2131886687;
        public static int favorite_games_headline_gotw = 2131886688;
        public static int favorite_games_subline = 2131886691;
        public static int favorite_games_invitation_bonus_headline = 2131886689;
        public static int favorite_games_invitation_bonus_subline = 2131886690;
        public static int favorite_game_no_points = 2131886680;
        public static int favorite_game_no_elo_points = 2131886679;
        public static int favorite_game_active_matches = 2131886678;
        public static int favorite_game_active_match_players = 2131886677;
        public static int favorite_game_times_won_none = 2131886686;
        public static int favorite_game_times_won = 2131886685;
        public static int favorite_game_times_played_none = 2131886684;
        public static int favorite_game_times_played = 2131886683;
        public static int favorite_game_percentage_wins_none = 2131886682;
        public static int favorite_game_percentage_wins = 2131886681;
        public static int game_profile_change_favorite_description_headline = 2131886909;
        public static int game_profile_change_favorite_description_subline = 2131886910;
        public static int game_profile_set_game_bookmark_banner_headline = 2131886941;
        public static int game_profile_set_game_bookmark_banner_subline = 2131886942;
        public static int game_profile_start_first_start_headline = 2131886943;
        public static int game_profile_start_new_match = 2131886944;
        public static int game_profile_with_friends = 2131886949;
        public static int game_profile_with_community = 2131886948;
        public static int game_profile_trainer_opponent_headline = 2131886945;
        public static int game_profile_trainer_opponent_subline = 2131886946;
        public static int variety_headline = 2131888081;
    }
}
