package com.obledex.app.game;

/**
 * Defines the app's resources.
 */
public final class R {

    private R() {
    }

    public static final class array {

        private array() {
        }

        public static int results_slogans_11 = 2130903054;

        public static int results_slogans_12 = 2130903055;

        public static int results_slogans_13 = 2130903056;

        public static int results_slogans_17 = 2130903057;

        public static int results_slogans_19 = 2130903058;

        public static int results_slogans_20 = 2130903059;

        public static int results_slogans_21 = 2130903060;

        public static int results_slogans_22 = 2130903061;

        public static int results_slogans_23b = 2130903062;

        public static int results_slogans_23c = 2130903063;

        public static int results_slogans_25 = 2130903064;

        public static int results_slogans_26 = 2130903065;

        public static int results_slogans_27 = 2130903066;

        public static int results_slogans_28 = 2130903067;

        public static int results_slogans_29 = 2130903068;

        public static int results_slogans_2a = 2130903069;

        public static int results_slogans_2b = 2130903070;

        public static int results_slogans_31a = 2130903071;

        public static int results_slogans_31b = 2130903072;

        public static int results_slogans_31c = 2130903073;

        public static int results_slogans_31d = 2130903074;

        public static int results_slogans_33a = 2130903075;

        public static int results_slogans_33b = 2130903076;

        public static int results_slogans_34 = 2130903077;

        public static int results_slogans_35 = 2130903078;

        public static int results_slogans_36 = 2130903079;

        public static int results_slogans_3a = 2130903080;

        public static int results_slogans_4a = 2130903081;

        public static int results_slogans_4b = 2130903082;

        public static int results_slogans_4c = 2130903083;

        public static int results_slogans_4e = 2130903084;

        public static int results_slogans_5 = 2130903085;

        public static int results_slogans_6 = 2130903086;

        public static int results_slogans_7 = 2130903087;

        public static int results_slogans_9 = 2130903088;
    }

    public static final class attr {

        private attr() {
        }

        public static int active = 2130968613;

        public static int animate = 2130968631;

        public static int avatarWidth = 2130968651;

        public static int backgroundColorCollapsed = 2130968653;

        public static int backgroundColorExpanded = 2130968654;

        public static int borderColor = 2130968669;

        public static int borderWidth = 2130968672;

        public static int buttonInset = 2130968684;

        public static int color = 2130968732;

        public static int colorAlpha = 2130968734;

        public static int detailsGravity = 2130968810;

        public static int detailsPadding = 2130968811;

        public static int detailsText = 2130968812;

        public static int detailsTextAppearance = 2130968813;

        public static int detailsTextColor = 2130968814;

        public static int enabled = 2130968849;

        public static int image = 2130968918;

        public static int imageBackground = 2130968921;

        public static int imageBottom = 2130968922;

        public static int imageEnd = 2130968924;

        public static int imageGravity = 2130968925;

        public static int imageRotation = 2130968929;

        public static int imageSize = 2130968930;

        public static int imageStart = 2130968931;

        public static int imageTint = 2130968932;

        public static int imageTop = 2130968933;

        public static int inactiveColor = 2130968935;

        public static int maxDistance = 2130969067;

        public static int maxOverlap = 2130969069;

        public static int online = 2130969118;

        public static int percentage = 2130969137;

        public static int src = 2130969250;

        public static int strokeBackgroundColor = 2130969260;

        public static int strokeColor = 2130969261;

        public static int strokeWidth = 2130969262;

        public static int textIcon = 2130969299;

        public static int textIconIntrinsicSize = 2130969300;

        public static int textIconPadding = 2130969301;

        public static int textIconTint = 2130969302;
    }

    public static final class color {

        private color() {
        }

        public static int bright_text_color = 2131099709;

        public static int dark_text_color = 2131099750;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int button_status = 2131230877;
        public static int shape_game = 2131231194;

        public static int button_status_off = 2131230878;

        public static int icon_close = 2131231060;

        public static int icon_dice = 2131231062;

        public static int icon_highscores = 2131231095;

        public static int icon_person = 2131231108;

        public static int icon_play = 2131231114;

        public static int icon_timeout = 2131231140;

        public static int results_border_shine_android = 2131231181;

        public static int results_card_glitter2_bottom = 2131231182;

        public static int results_card_glitter2_left = 2131231183;

        public static int results_card_glitter2_right = 2131231184;

        public static int results_card_glitter2_top = 2131231185;

        public static int results_crown1 = 2131231186;

        public static int results_crown1_top = 2131231187;

        public static int results_rank = 2131231189;

        public static int results_rank_top = 2131231190;
    }

    public static final class id {

        private id() {
        }

        public static int bottom = 2131361915;

        public static int center = 2131361934;

        public static int end = 2131362014;

        public static int start = 2131362281;

        public static int top = 2131362334;
    }

    public static final class plurals {

        private plurals() {
        }

        public static int game_card_offer_actor_invitation_headline = 2131755069;

        public static int game_card_offer_actor_invitation_headline_startable = 2131755070;

        public static int game_card_offer_actor_invitation_subline = 2131755071;

        public static int game_card_offer_actor_invitation_subline_startable = 2131755072;

        public static int game_card_offer_matches = 2131755073;

        public static int game_card_offer_room_match_offer_headline_rounds = 2131755074;

        public static int game_of_the_week_cc_days_left_to_play = 2131755075;
    }

    public static final class string {

        private string() {
        }

        public static int PlayerStatement_Focus_EloScore1_Variant1 = 2131886080;

        public static int PlayerStatement_Focus_EloScore1_Variant2 = 2131886081;

        public static int PlayerStatement_Focus_EloScore2_Variant1 = 2131886082;

        public static int PlayerStatement_Focus_EloScore2_Variant2 = 2131886083;

        public static int PlayerStatement_Focus_EloScore3 = 2131886084;

        public static int PlayerStatement_Focus_EloScore4 = 2131886085;

        public static int PlayerStatement_Focus_FirstSeriesMatch = 2131886086;

        public static int PlayerStatement_Focus_Friend = 2131886087;

        public static int PlayerStatement_Focus_GameOfTheWeek1 = 2131886088;

        public static int PlayerStatement_Focus_GameOfTheWeek2 = 2131886089;

        public static int PlayerStatement_Focus_HighMatchCount1 = 2131886090;

        public static int PlayerStatement_Focus_HighMatchCount2 = 2131886091;

        public static int PlayerStatement_Focus_HighMatchCount3 = 2131886092;

        public static int PlayerStatement_Focus_Newbie1 = 2131886093;

        public static int PlayerStatement_Focus_Newbie2 = 2131886094;

        public static int PlayerStatement_Focus_Newbie3 = 2131886095;

        public static int PlayerStatement_Focus_Newbie4 = 2131886096;

        public static int PlayerStatement_Focus_Rookie1_Variant1 = 2131886097;

        public static int PlayerStatement_Focus_Rookie1_Variant2 = 2131886098;

        public static int add_player_empty_search_results = 2131886202;

        public static int add_player_friends = 2131886203;

        public static int add_player_headline = 2131886204;

        public static int add_player_invitation_button = 2131886205;

        public static int add_player_invitation_headline = 2131886206;

        public static int add_player_recents = 2131886207;

        public static int add_player_search_hint = 2131886208;

        public static int add_player_search_results = 2131886209;

        public static int button_label_got_it = 2131886270;

        public static int chat_card_join_voice_chat = 2131886301;

        public static int chat_card_match_offer_headline = 2131886302;

        public static int chat_card_match_offer_subline = 2131886303;

        public static int chat_card_random_headline = 2131886304;

        public static int chat_card_random_subline = 2131886305;

        public static int chat_card_start_voice_chat = 2131886306;

        public static int chat_card_trainer_headline = 2131886307;

        public static int chat_card_wildcard_headline = 2131886308;

        public static int chat_card_wildcard_subline = 2131886309;

        public static int elo_plus_teaser_button = 2131886577;

        public static int elo_plus_teaser_message = 2131886578;

        public static int elo_plus_teaser_title = 2131886579;

        public static int favor_game_teaser_button = 2131886673;

        public static int favor_game_teaser_maybe_later = 2131886674;

        public static int favor_game_teaser_message = 2131886675;

        public static int favor_game_teaser_title = 2131886676;

        public static int game_card_error_game_error_subline = 2131886774;

        public static int game_card_error_play_revenge = 2131886775;

        public static int game_card_header_bonus = 2131886776;

        public static int game_card_header_five = 2131886777;

        public static int game_card_header_four = 2131886778;

        public static int game_card_header_from = 2131886779;

        public static int game_card_header_in_group = 2131886780;

        public static int game_card_header_introduction = 2131886781;

        public static int game_card_header_match_n = 2131886782;

        public static int game_card_header_match_n_of_m = 2131886783;

        public static int game_card_header_six = 2131886784;

        public static int game_card_header_three = 2131886785;

        public static int game_card_header_waiting_room = 2131886786;

        public static int game_card_header_with = 2131886787;

        public static int game_card_header_with_coach = 2131886788;

        public static int game_card_header_with_multi_template = 2131886789;

        public static int game_card_header_with_random = 2131886790;

        public static int game_card_introduction_continue_series = 2131886791;

        public static int game_card_introduction_headline = 2131886792;

        public static int game_card_introduction_headline_preview = 2131886793;

        public static int game_card_introduction_join_game = 2131886794;

        public static int game_card_introduction_nth_round = 2131886795;

        public static int game_card_introduction_wants_to_continue = 2131886796;

        public static int game_card_offer_actor_was_invited_headline = 2131886797;

        public static int game_card_offer_cancel_invitation = 2131886798;

        public static int game_card_offer_choose_number_of_rounds = 2131886799;

        public static int game_card_offer_close_waiting_room = 2131886800;

        public static int game_card_offer_invitation_link_button = 2131886801;

        public static int game_card_offer_invite = 2131886802;

        public static int game_card_offer_join_failed_button = 2131886803;

        public static int game_card_offer_join_failed_headline = 2131886804;

        public static int game_card_offer_join_failed_subline = 2131886805;

        public static int game_card_offer_max_rounds_headline = 2131886806;

        public static int game_card_offer_remove_player = 2131886807;

        public static int game_card_offer_remove_x = 2131886808;

        public static int game_card_offer_room_match_offer_headline = 2131886809;

        public static int game_card_offer_show_qr_code = 2131886810;

        public static int game_card_offer_start_match = 2131886811;

        public static int game_card_offer_unlimited_matches = 2131886812;

        public static int game_card_offer_username_empty = 2131886813;

        public static int game_card_offer_wait_for_match_starting = 2131886814;

        public static int game_card_player_ai = 2131886815;

        public static int game_card_player_joined_headline = 2131886816;

        public static int game_card_player_joined_subline = 2131886817;

        public static int game_card_player_random = 2131886818;

        public static int game_card_player_result_elo_points_label = 2131886819;

        public static int game_card_player_result_gamepoints_total_label = 2131886820;

        public static int game_card_player_result_highscore_label = 2131886821;

        public static int game_card_player_result_rank_label = 2131886822;

        public static int game_card_player_result_total_played_label = 2131886823;

        public static int game_card_player_result_wins_label = 2131886824;

        public static int game_card_player_timeout = 2131886825;

        public static int game_card_player_wildcard = 2131886826;

        public static int game_card_pool_match_headline = 2131886827;

        public static int game_card_pool_match_headline_too = 2131886828;

        public static int game_card_pool_match_invalid_headline = 2131886829;

        public static int game_card_pool_match_invalid_subline = 2131886830;

        public static int game_card_pool_match_match_already_taken = 2131886831;

        public static int game_card_pool_match_start_new_match = 2131886832;

        public static int game_card_results_accept_revenge = 2131886833;

        public static int game_card_results_accept_revenge_last_round = 2131886834;

        public static int game_card_results_all_need_elo_plus = 2131886835;

        public static int game_card_results_back_to_room = 2131886836;

        public static int game_card_results_both_need_elo_plus = 2131886837;

        public static int game_card_results_close_match = 2131886838;

        public static int game_card_results_continue_match = 2131886839;

        public static int game_card_results_continue_match_last_round = 2131886840;

        public static int game_card_results_continue_training = 2131886841;

        public static int game_card_results_details_game_of_the_week = 2131886842;

        public static int game_card_results_details_series = 2131886843;

        public static int game_card_results_details_total = 2131886844;

        public static int game_card_results_find_player = 2131886845;

        public static int game_card_results_last_match_of_streak = 2131886846;

        public static int game_card_results_more_change_game = 2131888354;

        public static int game_card_results_more_change_player = 2131888355;

        public static int game_card_results_more_end_series = 2131886847;

        public static int game_card_results_more_headline = 2131886848;

        public static int game_card_results_more_one_last_round = 2131886849;

        public static int game_card_results_more_quit_match = 2131886850;

        public static int game_card_results_newbie_quit_actor_button = 2131886851;

        public static int game_card_results_newbie_quit_actor_headline = 2131886852;

        public static int game_card_results_newbie_quit_actor_text = 2131886853;

        public static int game_card_results_newbie_quit_headline = 2131886854;

        public static int game_card_results_newbie_quit_refund_text = 2131886855;

        public static int game_card_results_newbie_quit_text = 2131886856;

        public static int game_card_results_player_ended_series = 2131886857;

        public static int game_card_results_player_not_committed = 2131886858;

        public static int game_card_results_player_not_committed_ai = 2131886859;

        public static int game_card_results_player_quitted = 2131886860;

        public static int game_card_results_player_timed_out = 2131886861;

        public static int game_card_results_tap_for_details = 2131886862;

        public static int game_card_results_tap_for_more = 2131886863;

        public static int game_card_results_to_last_match = 2131886864;

        public static int game_card_results_to_match_of = 2131886865;

        public static int game_card_results_without_players = 2131886866;

        public static int game_of_the_week_cc_button_label = 2131886899;

        public static int game_of_the_week_cc_headline = 2131886900;

        public static int human_player_info_actor_is_active_message = 2131887094;

        public static int human_player_info_actor_is_active_title = 2131887095;

        public static int integer_label = 2131887105;

        public static int manual_card_button_label_close_match = 2131887199;

        public static int manual_card_button_label_decline = 2131887200;

        public static int manual_card_button_label_refuse_match = 2131887201;

        public static int manual_card_cancel_invitation_label = 2131887202;

        public static int manual_card_dismissed_message = 2131887203;

        public static int manual_card_dismissed_title = 2131887204;

        public static int manual_card_leave_match_offer = 2131887205;

        public static int manual_card_match_feedback_hint = 2131887206;

        public static int manual_card_match_feedback_message = 2131887207;

        public static int manual_card_match_feedback_title = 2131887208;

        public static int manual_card_quit_match_broken = 2131887209;

        public static int manual_card_quit_match_broken_message = 2131887210;

        public static int manual_card_quit_match_broken_subline = 2131887211;

        public static int manual_card_quit_match_broken_title = 2131887212;

        public static int manual_card_quit_match_headline = 2131887213;

        public static int manual_card_quit_match_label = 2131887214;

        public static int manual_card_quit_match_player_not_responding = 2131887215;

        public static int manual_card_quit_match_reload = 2131887216;

        public static int manual_card_quit_match_show_results = 2131887217;

        public static int manual_card_quit_match_surrender = 2131887218;

        public static int manual_card_restart_match_label = 2131887219;

        public static int manual_card_show_results_button = 2131887220;

        public static int manual_card_show_results_message = 2131887221;

        public static int manual_card_show_results_title = 2131887222;

        public static int manual_card_to_manual_label = 2131887223;

        public static int match_feedback_repaired_message = 2131887224;

        public static int match_feedback_repaired_title = 2131887225;

        public static int match_feedback_repairing_message = 2131887226;

        public static int match_feedback_repairing_title = 2131887227;

        public static int match_players_headline = 2131887228;

        public static int match_players_not_found = 2131887229;

        public static int next_round = 2131887247;

        public static int player_info_hide_match = 2131887333;

        public static int random_player_info_actor_is_active_message = 2131887402;

        public static int random_player_info_actor_is_active_title = 2131887403;

        public static int random_player_info_actor_is_not_active_message = 2131887404;

        public static int random_player_info_actor_is_not_active_title = 2131887405;

        public static int replace_bookmark_teaser_button = 2131887440;

        public static int replace_bookmark_teaser_message = 2131887441;

        public static int replace_bookmark_teaser_title = 2131887442;

        public static int results_slogan_generic = 2131887479;

        public static int results_slogan_opponent_not_committed = 2131887480;

        public static int results_slogan_opponent_not_committed_ai = 2131887481;

        public static int results_slogan_your_opponent = 2131887482;

        public static int show_results = 2131887609;

        public static int stay_in_game = 2131887653;

        public static int unsafe_game_request_favorite_play_on = 2131887977;
    }

    public static final class styleable {

        private styleable() {
        }

        public static int AvatarGlitterView_image;

        public static int AvatarGlitterView_imageTint = 1;

        public static int[] AvatarGlitterView = {2130968918, 2130968932};

        public static int CardGlitterView_image;

        public static int CardGlitterView_imageBackground = 1;

        public static int CardGlitterView_imageBottom = 2;

        public static int CardGlitterView_imageEnd = 3;

        public static int CardGlitterView_imageGravity = 4;

        public static int CardGlitterView_imageSize = 5;

        public static int CardGlitterView_imageStart = 6;

        public static int CardGlitterView_imageTint = 7;

        public static int CardGlitterView_imageTop = 8;

        public static int[] CardGlitterView = {2130968918, 2130968921, 2130968922, 2130968924, 2130968925, 2130968930,
                2130968931, 2130968932, 2130968933};

        public static int GameCardPlayersView_avatarWidth;

        public static int GameCardPlayersView_maxDistance = 1;

        public static int GameCardPlayersView_maxOverlap = 2;

        public static int[] GameCardPlayersView = {2130968651, 2130969067, 2130969069};

        public static int HighscoreShineView_animate;

        public static int HighscoreShineView_imageGravity = 1;

        public static int HighscoreShineView_imageRotation = 2;

        public static int[] HighscoreShineView = {2130968631, 2130968925, 2130968929};

        public static int JourneyButton_backgroundColorCollapsed;

        public static int JourneyButton_backgroundColorExpanded = 1;

        public static int JourneyButton_buttonInset = 2;

        public static int JourneyButton_detailsGravity = 3;

        public static int JourneyButton_detailsPadding = 4;

        public static int JourneyButton_detailsText = 5;

        public static int JourneyButton_detailsTextAppearance = 6;

        public static int JourneyButton_detailsTextColor = 7;

        public static int JourneyButton_enabled = 8;

        public static int JourneyButton_percentage = 9;

        public static int JourneyButton_strokeBackgroundColor = 10;

        public static int JourneyButton_strokeColor = 11;

        public static int JourneyButton_strokeWidth = 12;

        public static int[] JourneyButton = {2130968653, 2130968654, 2130968684, 2130968810, 2130968811, 2130968812,
                2130968813, 2130968814, 2130968849, 2130969137, 2130969260, 2130969261, 2130969262};

        public static int ResultsRankView_src;

        public static int ResultsRankView_textIcon = 1;

        public static int ResultsRankView_textIconIntrinsicSize = 2;

        public static int ResultsRankView_textIconPadding = 3;

        public static int ResultsRankView_textIconTint = 4;

        public static int[] ResultsRankView = {2130969250, 2130969299, 2130969300, 2130969301, 2130969302};
    }
}
