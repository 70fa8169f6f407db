package com.obledex.app.billing;

public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int elo_plus_banner_slogans = 0x7f030007;
        public static int subscription_details_benefit_supporter_headlines = 0x7f030031;
        public static int subscription_details_benefit_supporter_sublines = 0x7f030032;
    }

    public static final class drawable {
        private drawable() {}
        public static int gem = 0x7f080123;
    }

    public static final class plurals {
        private plurals() {}
        public static int code_redeemed_elo_plus_days = 0x7f100012;
        public static int code_redeemed_elo_plus_minutes = 0x7f100013;
        public static int code_redeemed_jewels = 0x7f100014;
    }

    public static final class string {
        private string() {}
        public static int code_redeemed_title = 0x7f120130;
        public static int daily_jewels_reward_broken_streak = 0x7f120167;
        public static int daily_jewels_reward_collect_jewels = 0x7f120168;
        public static int daily_jewels_reward_elo_plus_missed_a_day = 0x7f120169;
        public static int daily_jewels_reward_jewels = 0x7f12016a;
        public static int daily_jewels_reward_save_streak = 0x7f12016b;
        public static int daily_jewels_reward_start_new_streak = 0x7f12016c;
        public static int daily_jewels_reward_streak_hint = 0x7f12016d;
        public static int daily_jewels_reward_streak_hint_extra = 0x7f12016e;
        public static int daily_jewels_reward_title = 0x7f12016f;
        public static int funding_headline = 0x7f1202a7;
        public static int funding_jewels_button = 0x7f1202a8;
        public static int funding_jewels_headline = 0x7f1202a9;
        public static int funding_jewels_subline = 0x7f1202aa;
        public static int funding_paypal_headline = 0x7f1202ab;
        public static int funding_paypal_subline = 0x7f1202ac;
        public static int funding_progress_headline = 0x7f1202ad;
        public static int funding_progress_headline_goal_reached = 0x7f1202ae;
        public static int funding_progress_headline_supporter = 0x7f1202af;
        public static int funding_progress_subline = 0x7f1202b0;
        public static int funding_progress_subline_goal_reached = 0x7f1202b1;
        public static int funding_progress_subline_supporter = 0x7f1202b2;
        public static int funding_subscription_button = 0x7f1202b3;
        public static int funding_subscription_headline = 0x7f1202b4;
        public static int funding_subscription_subline = 0x7f1202b5;
        public static int hearts_count_progress_euros = 0x7f1203f2;
        public static int match_refund_label = 0x7f12047e;
        public static int redeem_code_button_label = 0x7f120546;
        public static int redeem_code_failed_message = 0x7f120547;
        public static int redeem_code_failed_title = 0x7f120548;
        public static int redeem_code_title = 0x7f120549;
        public static int subscription_annually = 0x7f120626;
        public static int subscription_annually_equals_monthly = 0x7f120627;
        public static int subscription_benefit_1 = 0x7f120628;
        public static int subscription_benefit_1_appendix = 0x7f120629;
        public static int subscription_benefit_2 = 0x7f12062a;
        public static int subscription_benefit_2_appendix = 0x7f12062b;
        public static int subscription_benefit_3 = 0x7f12062c;
        public static int subscription_benefit_3_appendix = 0x7f12062d;
        public static int subscription_benefit_4 = 0x7f12062e;
        public static int subscription_benefit_4_appendix = 0x7f12062f;
        public static int subscription_benefit_5 = 0x7f120630;
        public static int subscription_benefit_5_appendix = 0x7f120631;
        public static int subscription_benefit_6 = 0x7f120632;
        public static int subscription_benefit_6_appendix = 0x7f120633;
        public static int subscription_benefit_7 = 0x7f120634;
        public static int subscription_benefit_7_appendix = 0x7f120635;
        public static int subscription_benefit_supporter_1 = 0x7f120636;
        public static int subscription_benefit_supporter_1_appendix = 0x7f120637;
        public static int subscription_benefit_supporter_2_appendix = 0x7f120638;
        public static int subscription_benefit_supporter_2_monthly = 0x7f120639;
        public static int subscription_benefit_supporter_2_yearly = 0x7f12063a;
        public static int subscription_benefit_supporter_3 = 0x7f12063b;
        public static int subscription_benefit_supporter_3_appendix = 0x7f12063c;
        public static int subscription_billed_annually = 0x7f12063d;
        public static int subscription_buy_monthly_subscription = 0x7f12063e;
        public static int subscription_buy_yearly_subscription = 0x7f12063f;
        public static int subscription_cancel_anytime = 0x7f120640;
        public static int subscription_continue_without_elo_plus = 0x7f120641;
        public static int subscription_continue_without_support = 0x7f120642;
        public static int subscription_details_benefit_headline_1 = 0x7f120643;
        public static int subscription_details_benefit_headline_10 = 0x7f120644;
        public static int subscription_details_benefit_headline_11 = 0x7f120645;
        public static int subscription_details_benefit_headline_2 = 0x7f120646;
        public static int subscription_details_benefit_headline_3 = 0x7f120647;
        public static int subscription_details_benefit_headline_4 = 0x7f120648;
        public static int subscription_details_benefit_headline_5 = 0x7f120649;
        public static int subscription_details_benefit_headline_6 = 0x7f12064a;
        public static int subscription_details_benefit_headline_7 = 0x7f12064b;
        public static int subscription_details_benefit_headline_8 = 0x7f12064c;
        public static int subscription_details_benefit_headline_9 = 0x7f12064d;
        public static int subscription_details_benefit_subline_1 = 0x7f12064e;
        public static int subscription_details_benefit_subline_10 = 0x7f12064f;
        public static int subscription_details_benefit_subline_11 = 0x7f120650;
        public static int subscription_details_benefit_subline_2 = 0x7f120651;
        public static int subscription_details_benefit_subline_3 = 0x7f120652;
        public static int subscription_details_benefit_subline_4 = 0x7f120653;
        public static int subscription_details_benefit_subline_5 = 0x7f120654;
        public static int subscription_details_benefit_subline_6 = 0x7f120655;
        public static int subscription_details_benefit_subline_7 = 0x7f120656;
        public static int subscription_details_benefit_subline_8 = 0x7f120657;
        public static int subscription_details_benefit_subline_9 = 0x7f120658;
        public static int subscription_details_header = 0x7f120659;
        public static int subscription_details_header_supporter = 0x7f12065a;
        public static int subscription_details_supporter_headline = 0x7f12065b;
        public static int subscription_dont_want_subscription = 0x7f12065c;
        public static int subscription_ends_automatically = 0x7f12065d;
        public static int subscription_extend_elo_plus = 0x7f12065e;
        public static int subscription_go_back = 0x7f12065f;
        public static int subscription_header_subline = 0x7f120660;
        public static int subscription_headline = 0x7f120661;
        public static int subscription_headline_variant_1 = 0x7f120662;
        public static int subscription_headline_variant_2 = 0x7f120663;
        public static int subscription_information_monthly = 0x7f120664;
        public static int subscription_information_three_months = 0x7f120665;
        public static int subscription_information_yearly = 0x7f120666;
        public static int subscription_is_elo_plus_checkout_button = 0x7f120667;
        public static int subscription_is_elo_plus_checkout_disabled = 0x7f120668;
        public static int subscription_is_elo_plus_funding_headline = 0x7f120669;
        public static int subscription_is_elo_plus_funding_subline = 0x7f12066a;
        public static int subscription_is_elo_plus_headline = 0x7f12066b;
        public static int subscription_is_elo_plus_sub_management = 0x7f12066c;
        public static int subscription_is_elo_plus_switch_to_support = 0x7f12066d;
        public static int subscription_is_elo_supporter_headline = 0x7f12066e;
        public static int subscription_monthly_product_headline = 0x7f12066f;
        public static int subscription_monthly_product_subline = 0x7f120670;
        public static int subscription_more_information = 0x7f120671;
        public static int subscription_not_available = 0x7f120672;
        public static int subscription_per_month = 0x7f120673;
        public static int subscription_privacy_policy = 0x7f120674;
        public static int subscription_product_free_trial_period = 0x7f120675;
        public static int subscription_reason = 0x7f120676;
        public static int subscription_redeem_code = 0x7f120677;
        public static int subscription_renew_monthly_subscription = 0x7f120678;
        public static int subscription_renew_three_months_pass = 0x7f120679;
        public static int subscription_renew_yearly_subscription = 0x7f12067a;
        public static int subscription_restore_purchase = 0x7f12067b;
        public static int subscription_save = 0x7f12067c;
        public static int subscription_show_all_benefits = 0x7f12067d;
        public static int subscription_show_all_benefits_supporter = 0x7f12067e;
        public static int subscription_show_details = 0x7f12067f;
        public static int subscription_subscription_expired = 0x7f120680;
        public static int subscription_support_subscription_expired = 0x7f120681;
        public static int subscription_test_monthly_subscription = 0x7f120682;
        public static int subscription_test_n_time_units = 0x7f120683;
        public static int subscription_test_three_months = 0x7f120684;
        public static int subscription_test_yearly_subscription = 0x7f120685;
        public static int subscription_testing_period_ended_header = 0x7f120686;
        public static int subscription_testing_period_ended_headline = 0x7f120687;
        public static int subscription_three_month_pass_expired = 0x7f120688;
        public static int subscription_three_months_headline = 0x7f120689;
        public static int subscription_three_months_headline_yearly_available = 0x7f1207e2;
        public static int subscription_three_months_info = 0x7f12068a;
        public static int subscription_three_months_once = 0x7f12068b;
        public static int subscription_three_months_subline = 0x7f12068c;
        public static int subscription_yearly_product_headline = 0x7f12068d;
        public static int subscription_yearly_product_subline = 0x7f12068e;
    }
}
