package com.obledex.app.feature.bugreport;

/**
 * Provides access to bug report-related resources (strings) used for bug reporting functionality.
 */
public final class R {
    private R() { }

    /**
     * String resource IDs for bug report functionality.
     */
    public static final class string {
        private string() { }

        public static int bugreport_headline = 2131886260;
        public static int bugreport_report_content_title = 2131886263;
        public static int bugreport_report_content_hint = 2131886262;
        public static int bugreport_mail_address_title = 2131886261;
        public static int bugreport_cancel_title = 2131886257;
        public static int bugreport_cancel_message = 2131886255;
        public static int bugreport_cancel_stay = 2131886256;
        public static int bugreport_cancel_discard = 2131886254;
        public static int bugreport_attachment_title = 2131886253;
        public static int bugreport_content_title = 2131886259;
        public static int bugreport_content_placeholder = 2131886258;
        public static int bugreport_sent_title = 2131886266;
        public static int bugreport_sent_message = 2131886264;
        public static int bugreport_sent_message_email = 2131886265;
        public static int password_request_sent_title = 2131887318;
        public static int password_request_sent_message = 2131887317;
        public static int request_password_headline = 2131887474;
        public static int request_password_email_headline = 2131887472;
        public static int request_password_email_placeholder = 2131887473;
        public static int request_password_invalid_elo_id = 2131887475;
        public static int request_password_elo_id_headline = 2131887470;
        public static int request_password_elo_id_placeholder = 2131887471;
    }
}
