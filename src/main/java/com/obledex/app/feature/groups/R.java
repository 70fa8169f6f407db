package com.obledex.app.feature.groups;

public final class R {
    private R() {
    }

    public static final class plurals {
        public static int group_add_members_invite_button_label = 2131755083;
        public static int group_add_members_max_invitable = 2131755084;
        public static int group_chat_match_offer_beta_message = 2131755085;
        public static int group_chat_members = 2131755086;
        public static int group_item_subline_more_members = 2131755087;
        public static int group_profile_members_invitees_headline = 2131755088;

        private plurals() {
        }
    }

    public static final class array {
        public static int create_group_hint_suggestions = 2130903043;

        private array() {
        }
    }

    public static final class string {
        public static int add_friend_use_case_limit_reached_message = 2131886198;
        public static int add_friend_use_case_limit_reached_title = 2131886199;
        public static int block_user_use_case_limit_reached_message = 2131886246;
        public static int block_user_use_case_limit_reached_title = 2131886247;
        public static int change_group_language_headline = 2131886297;
        public static int change_group_language_subline = 2131886298;
        public static int create_group_button_label = 2131886434;
        public static int create_group_headline = 2131886435;
        public static int create_group_subline = 2131886436;
        public static int group_add_members_group_members_section_headline = 2131886987;
        public static int group_add_members_is_already_a_member = 2131886988;
        public static int group_add_members_is_already_invited = 2131886989;
        public static int group_add_members_is_blacklisted = 2131886990;
        public static int group_add_members_public_section = 2131886991;
        public static int group_add_members_search_hint = 2131886992;
        public static int group_add_members_user_not_found_headline = 2131886993;
        public static int group_chat_actor_not_verified = 2131886994;
        public static int group_chat_delete_chat_history_delete = 2131886995;
        public static int group_chat_delete_chat_history_info = 2131886996;
        public static int group_chat_delete_chat_history_message = 2131886997;
        public static int group_chat_delete_chat_history_title = 2131886998;
        public static int group_chat_disabled_headline = 2131886999;
        public static int group_chat_disabled_message = 2131887000;
        public static int group_chat_disabled_subline = 2131887001;
        public static int group_chat_links_not_allowed_hint = 2131887002;
        public static int group_chat_lobby_feedback_hint = 2131887003;
        public static int group_chat_match_offer_beta_headline = 2131887004;
        public static int group_chat_match_offer_disabled_info_headline = 2131887005;
        public static int group_chat_match_offer_disabled_info_message = 2131887006;
        public static int group_chat_match_offer_info_headline = 2131887007;
        public static int group_chat_match_offer_info_message = 2131887008;
        public static int group_chat_room_one_message_left = 2131887009;
        public static int group_chat_room_post_limit_reached = 2131887010;
        public static int group_chat_tournament_toolbar_headline = 2131887011;
        public static int group_invitation_invite = 2131887012;
        public static int group_invitation_link_activate_link = 2131887013;
        public static int group_invitation_link_disabled = 2131887014;
        public static int group_invitation_link_disabled_actor = 2131887015;
        public static int group_invitation_link_disabled_actor_info = 2131887016;
        public static int group_invitation_link_headline = 2131887017;
        public static int group_invitation_link_info_dialog_message = 2131887018;
        public static int group_invitation_link_info_dialog_title = 2131887019;
        public static int group_invitation_share_link = 2131887020;
        public static int group_invitation_share_room_link = 2131887021;
        public static int group_match_offer_notification_headline = 2131887032;
        public static int group_match_offer_notification_subline = 2131887033;
        public static int group_muting_forever = 2131887034;
        public static int group_muting_none = 2131887035;
        public static int group_muting_until_end_of_day = 2131887036;
        public static int group_profile_admin = 2131887037;
        public static int group_profile_created = 2131887038;
        public static int group_profile_description_hint = 2131887039;
        public static int group_profile_invite_members = 2131887040;
        public static int group_profile_invite_members_subline = 2131887041;
        public static int group_profile_invited = 2131887042;
        public static int group_profile_member = 2131887043;
        public static int group_profile_member_limit_reached = 2131887044;
        public static int group_profile_members_invitees_subline = 2131887045;
        public static int group_profile_moderator = 2131887046;
        public static int group_profile_owner = 2131887047;
        public static int group_profile_remove_member = 2131887048;
        public static int group_settings_change_language = 2131887049;
        public static int group_settings_chat_and_visibility = 2131887050;
        public static int group_settings_chat_history_deleted = 2131887051;
        public static int group_settings_constrain_game = 2131887052;
        public static int group_settings_delete_chat_history = 2131887053;
        public static int group_settings_delete_group = 2131887054;
        public static int group_settings_headline = 2131887055;
        public static int group_settings_invitation_and_publication = 2131887056;
        public static int group_settings_invitation_link = 2131887057;
        public static int group_settings_leave_group = 2131887058;
        public static int group_settings_misc = 2131887059;
        public static int group_settings_muted_forever = 2131887060;
        public static int group_settings_muted_forever_except = 2131887061;
        public static int group_settings_muted_none = 2131887062;
        public static int group_settings_muted_until_end_of_day = 2131887063;
        public static int group_settings_picture_changed = 2131887064;
        public static int group_settings_pin_room = 2131887065;
        public static int group_settings_publish_actor_not_verified = 2131887066;
        public static int group_settings_publish_experience_level_too_low = 2131887067;
        public static int group_settings_publish_limit_reached = 2131887068;
        public static int group_settings_publish_room = 2131887069;
        public static int group_settings_remove_game_constraint = 2131887070;
        public static int group_settings_unpin_room = 2131887071;
        public static int groups_browse_room_offers = 2131887072;
        public static int groups_create_banner_button = 2131887073;
        public static int groups_create_banner_headline = 2131887074;
        public static int groups_create_banner_subline = 2131887075;
        public static int groups_group_disabled = 2131887079;
        public static int groups_invitations_headline = 2131887080;
        public static int groups_invitations_subline = 2131887081;
        public static int groups_lobby_headline = 2131887082;
        public static int groups_lobby_subline = 2131887083;
        public static int groups_newbie_headline = 2131887085;
        public static int groups_newbie_subline = 2131887086;
        public static int groups_public_room_suggestions_headline = 2131887087;
        public static int groups_without_name = 2131887088;
        public static int hearts_headline = 2131887091;
        public static int hearts_info_text = 2131887092;
        public static int hearts_subline = 2131887093;
        public static int public_room_delete = 2131887345;
        public static int public_room_delete_dialog_message = 2131887346;
        public static int public_room_empty_chat_headline = 2131887347;
        public static int public_room_join = 2131887348;
        public static int public_room_limit_reached = 2131887349;
        public static int public_room_report = 2131887350;
        public static int public_rooms_empty_cta = 2131887351;
        public static int public_rooms_empty_headline = 2131887352;
        public static int public_rooms_empty_subline = 2131887353;
        public static int public_rooms_headline = 2131887354;
        public static int public_rooms_load_more = 2131887355;
        public static int public_rooms_member_count = 2131887356;
        public static int public_rooms_subline = 2131887357;
        public static int report_group_dialog_headline = 2131887454;
        public static int report_group_dialog_reason_harrasment = 2131887455;
        public static int report_group_dialog_reason_inappropriate_avatar = 2131887456;
        public static int report_group_dialog_reason_inappropriate_name = 2131887457;
        public static int report_group_dialog_reason_spam = 2131887458;
        public static int report_group_dialog_report = 2131887459;
        public static int report_group_dialog_thank_you = 2131887460;
        public static int report_group_dialog_thank_you_message = 2131887461;
        public static int update_group_change_description_headline = 2131887978;
        public static int update_group_change_description_hint = 2131887979;
        public static int update_group_change_name_headline = 2131887980;
        public static int update_group_change_name_hint = 2131887981;
        public static int update_group_delete_headline = 2131887982;
        public static int update_group_delete_subline = 2131887983;
        public static int update_group_disable_invitation_link_headline = 2131887984;
        public static int update_group_disable_invitation_link_subline = 2131887985;
        public static int update_group_leave_headline = 2131887986;
        public static int update_group_leave_subline = 2131887987;
        public static int update_group_reset_invitation_link_headline = 2131887988;
        public static int update_group_reset_invitation_link_subline = 2131887989;

        private string() {
        }
    }
}
