package com.obledex.app.domain.voicechat;

/**
 * Provides access to voice chat-related resources.
 */
public final class R {
    private R() { }

    /**
     * String resource IDs for voice chat functionality.
     */
    public static final class string {
        private string() { }

        public static int join_voice_chat_headline = 2131887174;
        public static int join_voice_chat_message = 2131887175;
        public static int join_voice_chat_message_switch_channel = 2131887176;
        public static int leave_voice_chat_title = 2131887185;
        public static int leave_voice_chat_message = 2131887184;
        public static int end_voice_chat_title = 2131886608;
        public static int end_voice_chat_message = 2131886607;
        public static int agora_app_id = 2131886215;
        public static int voice_chat_join = 2131888085;
        public static int voice_chat_end = 2131888083;
        public static int voice_chat_leave = 2131888086;
        public static int voice_chat_its_your_turn = 2131888084;
        public static int voice_chat_active_since = 2131888082;
        public static int voice_chat_settings_headline = 2131888088;
        public static int voice_chat_switch_channel_button = 2131888089;
        public static int voice_chat_not_now = 2131888087;
        public static int start_voice_chat_headline = 2131887643;
        public static int start_voice_chat_description = 2131887637;
        public static int start_voice_chat_description_other_channel = 2131887640;
        public static int start_voice_chat_description_match_offer = 2131887639;
        public static int start_voice_chat_description_elo_plus = 2131887638;
        public static int start_voice_chat_button = 2131887636;
        public static int start_voice_chat_back_button = 2131887635;
        public static int start_voice_chat_missing_permission_title = 2131887648;
        public static int start_voice_chat_missing_permission_message = 2131887647;
        public static int start_voice_chat_missing_permission_button = 2131887646;
        public static int start_voice_chat_error_title = 2131887642;
        public static int start_voice_chat_error_message = 2131887641;
        public static int start_voice_chat_match_offer_username = 2131887645;
        public static int start_voice_chat_learn_more_button = 2131887644;
    }
}
