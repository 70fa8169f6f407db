package com.obledex.app.feature.signup;

public final class R {
    private R() {}

    public static final class drawable {
        public static int elo_logo = 2131230926;

        private drawable() {}
    }

    public static final class string {
        public static int reset_password_button = 2131887476;

        public static int actor_suspended_subline = 2131886194;

        public static int signin_credentials_login_button_label = 2131887615;

        public static int reset_password_no_email_address = 2131887477;

        public static int signup_signin_relogin_overlay_headline = 2131887627;

        public static int signup_signin_lets_go = 2131887623;

        public static int actor_suspended_headline = 2131886193;

        public static int signup_signin_facebook_login_failed = 2131887621;

        public static int signin_credentials_headline = 2131887614;

        public static int check_your_inbox_title = 2131886381;

        public static int signin_credentials_forgot_password = 2131887613;

        public static int reset_password_title = 2131887478;

        public static int auto_signin_title = 2131886244;

        public static int signup_signin_overlay_headline = 2131887625;

        public static int signup_signin_signup = 2131887628;

        public static int signup_signin_tnc = 2131887630;

        public static int signup_signin_forgot_password = 2131887622;

        public static int check_your_inbox_text = 2131886380;

        public static int signup_signin_facebook_login = 2131887620;

        public static int signup_signin_elo_id_and_password = 2131887619;

        public static int signup_signin_username_hint = 2131887631;

        public static int signup_signin_skip = 2131887629;

        public static int signin_credentials_subline = 2131887617;

        public static int actor_suspended_button = 2131886192;

        public static int signup_signin_already_have_an_account = 2131887618;

        public static int check_your_inbox_email_address_info = 2131886379;

        public static int signin_credentials_login_failed = 2131887616;

        public static int signup_signin_registration_failed = 2131887626;

        public static int signup_signin_online_count = 2131887624;

        private string() {}
    }
}
