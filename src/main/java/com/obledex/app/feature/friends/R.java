package com.obledex.app.feature.friends;

/**
 * Provides access to friends-related resources (strings) used for friends-related functionality.
 */
public final class R {
    private R() {}

    /**
     * String resource IDs for friends functionality.
     */
    public static final class string {
        private string() {}

        public static int friends_delete_confirmation_friendship_title = 2131886712;
        public static int friends_delete_confirmation_friendship_message = 2131886711;
        public static int friends_friends_section_headline = 2131886713;
        public static int friends_inverse_friend_requests_headline = 2131886714;
        public static int friends_inverse_friend_requests_subline = 2131886715;
        public static int friends_invite_button = 2131886716;
        public static int friends_invite_headline = 2131886717;
        public static int friends_invite_subline = 2131886718;
        public static int friends_online_users_headline = 2131886725;
        public static int friends_online_users_settings_headline = 2131886728;
        public static int friends_online_users_settings_all_players = 2131886726;
        public static int friends_online_users_settings_friends_only = 2131886727;
        public static int friends_online_users_settings_none = 2131886729;
        public static int friends_recently_invited_section_headline = 2131886730;
        public static int friends_recently_met_headline = 2131886731;
        public static int friends_search_hint = 2131886732;
        public static int friends_search_invite_headline = 2131886733;
        public static int friends_search_invite_subline = 2131886734;
        public static int friends_search_results_empty_headline = 2131886735;
        public static int friends_search_results_empty_subline = 2131886736;
    }
}
