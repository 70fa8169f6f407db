package com.obledex.app.feature.accounttransfer;

/**
 * Provides access to account transfer-related resources (strings, plurals).
 */
public final class R {
    private R() { }

    public static final class drawable {
        private drawable() { }

        public static int account_transfer_confirm_delete = 2131231205;
    }

    /**
     * Plural resource IDs for account transfer functionality.
     */
    public static final class plurals {
        private plurals() { }

        public static int account_transfer_confirm_delete_headline = 2131755008;
    }

    /**
     * String resource IDs for account transfer functionality.
     */
    public static final class string {
        private string() { }

        public static int account_transfer_acknowledge_title = 2131886135;
        public static int account_transfer_acknowledge_message = 2131886134;
        public static int account_transfer_later_title = 2131886158;
        public static int account_transfer_later_message = 2131886157;
        public static int account_transfer_deletion_title = 2131886155;
        public static int account_transfer_deletion_imm_message = 2131886153;
        public static int account_transfer_deletion_def_message = 2131886151;
        public static int account_transfer_deletion_waiver_logged = 2131886156;
        public static int account_transfer_deletion_delete = 2131886152;
        public static int account_transfer_deletion_refund = 2131886154;
        public static int account_transfer_back = 2131886136;
        public static int account_transfer_confirm_delete_info_text = 2131886150;
        public static int account_transfer_confirm_delete_headline_today = 2131886149;
        public static int account_transfer_confirm_delete_continue = 2131886148;
        public static int account_transfer_confirm_delete_confirm = 2131886147;
        public static int account_transfer_refund_headline = 2131886168;
        public static int account_transfer_refund_info_text = 2131886169;
        public static int account_transfer_refund_renounce = 2131886170;
        public static int account_transfer_refund_renounce_button = 2131886171;
        public static int account_transfer_refund_send_contact_info = 2131886172;
        public static int account_transfer_refund_contact_placeholder = 2131886167;
        public static int account_transfer_refund_claim = 2131886166;
        public static int account_transfer_check_headline = 2131886139;
        public static int account_transfer_check_subline = 2131886142;
        public static int account_transfer_check_transfer_headline = 2131886144;
        public static int account_transfer_check_transfer_subline_elo_plus = 2131886146;
        public static int account_transfer_check_transfer_subline = 2131886145;
        public static int account_transfer_check_terms_of_service = 2131886143;
        public static int account_transfer_check_privacy_policy = 2131886141;
        public static int account_transfer_check_give_consent = 2131886138;
        public static int account_transfer_check_no_transfer = 2131886140;
        public static int account_transfer_check_decide_later = 2131886137;
        public static int account_transfer_no_transfer_headline = 2131886161;
        public static int account_transfer_no_transfer_subline = 2131886165;
        public static int account_transfer_no_transfer_request_data_deletion = 2131886164;
        public static int account_transfer_no_transfer_def_headline = 2131886159;
        public static int account_transfer_no_transfer_def_subline = 2131886160;
        public static int account_transfer_no_transfer_imm_headline = 2131886162;
        public static int account_transfer_no_transfer_imm_subline = 2131886163;
    }
}
