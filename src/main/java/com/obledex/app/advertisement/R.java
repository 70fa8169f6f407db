package com.obledex.app.advertisement;

public final class R {
    private R() {}

    public static final class plurals {
        private plurals() {}
        public static int advertisement_popup_ad_free_button_label = 0x7f100008;
        public static int advertisement_popup_ad_free_button_label_minutes = 0x7f100009;
    }

    public static final class string {
        private string() {}
        public static int ad_break_elo_plus_promotion_headline = 0x7f120073;
        public static int ad_break_subscription_promotion_3_months_button = 0x7f120074;
        public static int ad_break_subsription_promotion_button = 0x7f120075;
        public static int advertisement_insufficient_jewels = 0x7f1207e1;
        public static int advertisement_popup_become_premium_button_label = 0x7f120082;
        public static int advertisement_popup_check_internet = 0x7f120083;
        public static int advertisement_popup_headline = 0x7f120084;
        public static int advertisement_popup_text = 0x7f120085;
        public static int advertisement_popup_watch_video_button_label = 0x7f120086;
    }
}
