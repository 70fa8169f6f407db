package com.obledex.app.feature.inappnotifications;

public final class R {
    private R() {
    }

    public static final class plurals {
        public static int notification_actor_is_active_text_0 = 2131755089;
        public static int notification_actor_is_active_text_random_only = 2131755090;
        public static int notification_one_active_opponent_title = 2131755091;

        private plurals() {
        }
    }

    public static final class array {
        public static int notification_empty_matches = 2130903052;

        private array() {
        }
    }

    public static final class string {
        public static int action_match_notification_headline = 2131886173;
        public static int action_match_notification_subline = 2131886174;
        public static int friend_invitation_accepted_button = 2131886708;
        public static int friend_invitation_accepted_headline = 2131886709;
        public static int friend_invitation_accepted_subline = 2131886710;
        public static int friends_notification_friend_request_accepted = 2131886719;
        public static int friends_notification_friend_request_info = 2131886720;
        public static int friends_notification_friend_request_subline = 2131886721;
        public static int friends_notification_group_invitation_subline = 2131886722;
        public static int friends_notification_new_message_in_group_subline = 2131886723;
        public static int friends_notification_new_message_info = 2131886724;
        public static int friendship_accept_button = 2131886737;
        public static int friendship_accept_group_button = 2131886738;
        public static int friendship_accept_group_headline = 2131886739;
        public static int friendship_accept_group_headline_full = 2131886740;
        public static int friendship_accept_group_subline = 2131886741;
        public static int friendship_accept_group_subline_actor_is_member = 2131886742;
        public static int friendship_accept_group_subline_full = 2131886743;
        public static int friendship_accept_group_subline_with_description = 2131886744;
        public static int friendship_accept_group_to_the_room = 2131886745;
        public static int friendship_accept_headline = 2131886746;
        public static int friendship_accept_subline = 2131886747;
        public static int friendship_accept_subline_with_mutual_games = 2131886748;
        public static int friendship_accepted_headline = 2131886749;
        public static int friendship_accepted_subline = 2131886750;
        public static int friendship_not_now = 2131886751;
        public static int friendship_not_this_time = 2131886752;
        public static int friendship_request_button = 2131886753;
        public static int friendship_request_headline = 2131886754;
        public static int friendship_request_sent_headline = 2131886755;
        public static int friendship_request_sent_subline = 2131886756;
        public static int friendship_request_subline = 2131886757;
        public static int group_match_offer_notification_headline = 2131887032;
        public static int group_match_offer_notification_subline = 2131887033;
        public static int invitation_actor_link_test_headline = 2131887106;
        public static int invitation_actor_link_test_subline = 2131887107;
        public static int invitation_invited_by_button_label = 2131887119;
        public static int invitation_invited_by_headline = 2131887120;
        public static int invitation_invited_by_subline = 2131887121;
        public static int invitation_invited_by_to_the_match = 2131887122;
        public static int invitation_invited_to_game_headline = 2131887123;
        public static int invitation_invited_to_game_subline = 2131887124;
        public static int invitation_inviting_user_not_found_headline = 2131887125;
        public static int invitation_inviting_user_not_found_subline = 2131887126;
        public static int notification_actor_is_active_text_1 = 2131887250;
        public static int notification_actor_is_active_text_2 = 2131887251;
        public static int notification_actor_is_active_text_other = 2131887252;
        public static int notification_actor_is_active_title = 2131887253;
        public static int notification_one_active_opponent_text = 2131887258;
        public static int notification_only_invitations_text = 2131887259;
        public static int notification_only_invitations_title = 2131887260;
        public static int pool_party_notification_subline = 2131887338;

        private string() {
        }
    }
}
