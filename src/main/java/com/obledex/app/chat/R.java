package com.obledex.app.chat;

public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int chat_welcome_message_texts = 0x7f030002;
    }

    public static final class drawable {
        private drawable() {}
        public static int connection = 0x7f0800cb;
        public static int icon_emoji = 0x7f08015a;
        public static int icon_emoji_activity = 0x7f08015b;
        public static int icon_emoji_flags = 0x7f08015d;
        public static int icon_emoji_food = 0x7f08015e;
        public static int icon_emoji_nature = 0x7f08015f;
        public static int icon_emoji_objects = 0x7f080160;
        public static int icon_emoji_symbols = 0x7f080161;
        public static int icon_emoji_travel = 0x7f080162;
        public static int icon_emoji_used = 0x7f080163;
    }

    public static final class plurals {
        private plurals() {}
        public static int chat_match_offer_seats_available = 0x7f10000b;
        public static int chat_match_result_match_plurals = 0x7f10000c;
        public static int chat_match_result_score_plurals = 0x7f10000d;
        public static int chat_member_invited = 0x7f10000e;
        public static int chat_member_invited_me = 0x7f10000f;
        public static int chat_member_joined = 0x7f100010;
        public static int chat_member_joined_me = 0x7f100011;
    }

    public static final class string {
        private string() {}
        public static int chat_actors_turn = 0x7f1200db;
        public static int chat_block_partner = 0x7f1200dc;
        public static int chat_congratulation_actor = 0x7f1200e6;
        public static int chat_congratulation_other = 0x7f1200e7;
        public static int chat_date_divider = 0x7f1200e8;
        public static int chat_date_divider_with_year = 0x7f1200e9;
        public static int chat_delete_message = 0x7f1200ea;
        public static int chat_elo_team_badge_label = 0x7f1200eb;
        public static int chat_empty_state_disabled_headline_actor = 0x7f1200ec;
        public static int chat_empty_state_disabled_headline_user = 0x7f1200ed;
        public static int chat_first_time_user_actions_blocked = 0x7f1200ee;
        public static int chat_first_time_user_actions_headline = 0x7f1200ef;
        public static int chat_first_time_user_actions_subline = 0x7f1200f0;
        public static int chat_friendship_headline = 0x7f1200f1;
        public static int chat_language_item_both_speak = 0x7f1200f2;
        public static int chat_language_item_dont_speak = 0x7f1200f3;
        public static int chat_last_round_message = 0x7f1200f4;
        public static int chat_last_round_message_actor = 0x7f1200f5;
        public static int chat_load_older_messages = 0x7f1200f6;
        public static int chat_match_offer_all_seats_occupied = 0x7f1200f7;
        public static int chat_match_offer_creator_has_to_start_the_match = 0x7f1200f8;
        public static int chat_match_offer_match_cancelled = 0x7f1200f9;
        public static int chat_match_offer_match_ended = 0x7f1200fa;
        public static int chat_match_offer_match_started = 0x7f1200fb;
        public static int chat_match_offer_offscreen_n_left = 0x7f1200fc;
        public static int chat_match_offer_offscreen_start = 0x7f1200fd;
        public static int chat_match_offer_players = 0x7f1200fe;
        public static int chat_match_offer_players_min_is_max = 0x7f1200ff;
        public static int chat_match_offer_start_now = 0x7f120100;
        public static int chat_match_offer_tap_to_open = 0x7f120101;
        public static int chat_match_result_actor_is_winner = 0x7f120102;
        public static int chat_match_result_congratulation = 0x7f120103;
        public static int chat_match_result_cooperative_series_continued = 0x7f120104;
        public static int chat_match_result_cooperative_series_finished = 0x7f120105;
        public static int chat_match_result_cooperative_series_start = 0x7f120106;
        public static int chat_match_result_is_winner = 0x7f120107;
        public static int chat_match_result_its_a_draw = 0x7f120108;
        public static int chat_match_result_match_count = 0x7f120109;
        public static int chat_match_result_quit = 0x7f12010a;
        public static int chat_match_result_score = 0x7f12010b;
        public static int chat_match_result_score_with_delta = 0x7f12010c;
        public static int chat_match_result_score_with_negative_delta = 0x7f12010d;
        public static int chat_match_result_series_finished = 0x7f12010e;
        public static int chat_match_result_share_first_place = 0x7f12010f;
        public static int chat_match_result_streak_continued = 0x7f120110;
        public static int chat_match_result_streak_played = 0x7f120111;
        public static int chat_match_result_timeout = 0x7f120112;
        public static int chat_member_invited = 0x7f120113;
        public static int chat_member_invited_me = 0x7f120114;
        public static int chat_member_inviter = 0x7f120115;
        public static int chat_member_inviter_is_me = 0x7f120116;
        public static int chat_member_joined = 0x7f120117;
        public static int chat_member_joined_me = 0x7f120118;
        public static int chat_member_member = 0x7f120119;
        public static int chat_member_member_is_me = 0x7f12011a;
        public static int chat_member_owner = 0x7f12011b;
        public static int chat_member_owner_is_me = 0x7f12011c;
        public static int chat_mentor_badge_label = 0x7f12011d;
        public static int chat_message_copy_text = 0x7f12011e;
        public static int chat_message_in_match_context = 0x7f12011f;
        public static int chat_message_report = 0x7f120120;
        public static int chat_message_sent_time = 0x7f120121;
        public static int chat_message_visit_profile = 0x7f120122;
        public static int chat_new_divider = 0x7f120123;
        public static int chat_player_quit = 0x7f120124;
        public static int chat_player_quit_actor = 0x7f120125;
        public static int chat_report_partner = 0x7f120126;
        public static int chat_send_message_hint = 0x7f120127;
        public static int chat_url_attachment_invalid_headline = 0x7f120128;
        public static int chat_url_attachment_invalid_subline = 0x7f120129;
        public static int chat_welcome_message_sender_name = 0x7f12012a;
        public static int emoji_category_activity = 0x7f120205;
        public static int emoji_category_animals_and_nature = 0x7f120206;
        public static int emoji_category_flags = 0x7f120207;
        public static int emoji_category_food_and_drink = 0x7f120208;
        public static int emoji_category_frequently_used = 0x7f120209;
        public static int emoji_category_objects = 0x7f12020a;
        public static int emoji_category_smileys_and_people = 0x7f12020b;
        public static int emoji_category_symbols = 0x7f12020c;
        public static int emoji_category_travel_and_places = 0x7f12020d;
        public static int message_reactions_empty_state_headline = 0x7f120480;
    }
}
