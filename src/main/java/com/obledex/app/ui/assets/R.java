package com.obledex.app.ui.assets;

public final class R {
    private R() {
        // No instances.
    }

    public static final class font {
        private font() {
            // No instances.
        }

        public static int roboto_bold = 2131296256;
        public static int roboto_light = 2131296257;
        public static int roboto_medium = 2131296258;
        public static int roboto_regular = 2131296260;
    }

    public static final class drawable {
        private drawable() {
            // No instances.
        }

        public static int action_banner = 2131230811;
        public static int avatar_placeholder = 2131230865;
        public static int card_shadow = 2131230879;
        public static int classics_banner = 2131230880;
        public static int dice_banner = 2131230925;
        public static int elo_mask = 2131230927;
        public static int favorite_banner = 2131231007;
        public static int game_placeholder = 2131231010;
        public static int group_placeholder = 2131231015;
        public static int highscores_1 = 2131231016;
        public static int highscores_2 = 2131231017;
        public static int highscores_3 = 2131231018;
        public static int highscores_4 = 2131231019;
        public static int highscores_5 = 2131231020;
        public static int highscores_6 = 2131231021;
        public static int icon_add = 2131231033;
        public static int icon_arrow_back = 2131231034;
        public static int icon_arrow_next = 2131231035;
        public static int icon_back = 2131231036;
        public static int icon_block = 2131231037;
        public static int icon_camera = 2131231038;
        public static int icon_card = 2131231039;
        public static int icon_card_1 = 2131231040;
        public static int icon_card_2 = 2131231041;
        public static int icon_card_3 = 2131231042;
        public static int icon_card_4 = 2131231043;
        public static int icon_card_5 = 2131231044;
        public static int icon_card_6 = 2131231045;
        public static int icon_card_7 = 2131231046;
        public static int icon_card_8 = 2131231047;
        public static int icon_card_9 = 2131231048;
        public static int icon_card_99 = 2131231049;
        public static int icon_card_filled = 2131231050;
        public static int icon_challenge = 2131231051;
        public static int icon_challenge_filled = 2131231052;
        public static int icon_change_down = 2131231053;
        public static int icon_change_up = 2131231054;
        public static int icon_chat = 2131231055;
        public static int icon_chat_lines = 2131231056;
        public static int icon_check = 2131231057;
        public static int icon_check_circle_filled = 2131231058;
        public static int icon_chevron_right = 2131231059;
        public static int icon_close = 2131231060;
        public static int icon_coin = 2131231206;
        public static int icon_copy = 2131231207;
        public static int icon_delete = 2131231061;
        public static int icon_dice = 2131231062;
        public static int icon_dice_filled = 2131231063;
        public static int icon_drag = 2131231064;
        public static int icon_edit = 2131231065;
        public static int icon_emoji_add = 2131231068;
        public static int icon_expand_less = 2131231076;
        public static int icon_expand_more = 2131231077;
        public static int icon_facebook_filled = 2131231078;
        public static int icon_faq = 2131231079;
        public static int icon_favorite = 2131231080;
        public static int icon_favorite_filled = 2131231081;
        public static int icon_feedback = 2131231082;
        public static int icon_forward = 2131231083;
        public static int icon_free = 2131231084;
        public static int icon_friends_filled = 2131231085;
        public static int icon_gain = 2131231086;
        public static int icon_gem = 2131231087;
        public static int icon_gift = 2131231088;
        public static int icon_global = 2131231089;
        public static int icon_group = 2131231090;
        public static int icon_group_add = 2131231212;
        public static int icon_group_admin_filled = 2131231213;
        public static int icon_headphones = 2131231091;
        public static int icon_help = 2131231092;
        public static int icon_help_circle = 2131231093;
        public static int icon_hide = 2131231094;
        public static int icon_highscores = 2131231095;
        public static int icon_images = 2131231096;
        public static int icon_info = 2131231097;
        public static int icon_info_circle = 2131231098;
        public static int icon_jewelo_lines = 2131231099;
        public static int icon_key = 2131231214;
        public static int icon_lock = 2131231211;
        public static int icon_mic = 2131231100;
        public static int icon_mic_filled = 2131231101;
        public static int icon_mic_off = 2131231102;
        public static int icon_more = 2131231103;
        public static int icon_news = 2131231104;
        public static int icon_notification = 2131231105;
        public static int icon_notification_off = 2131231106;
        public static int icon_notification_pause = 2131231107;
        public static int icon_person = 2131231108;
        public static int icon_person_add = 2131231109;
        public static int icon_person_online = 2131231110;
        public static int icon_person_remove = 2131231111;
        public static int icon_pin = 2131231112;
        public static int icon_pin_off = 2131231113;
        public static int icon_play = 2131231114;
        public static int icon_play_circle = 2131231115;
        public static int icon_puzzle_filled = 2131231117;
        public static int icon_qrcode = 2131231118;
        public static int icon_readd = 2131231119;
        public static int icon_reload = 2131231120;
        public static int icon_remove = 2131231121;
        public static int icon_remove_circle = 2131231122;
        public static int icon_room = 2131231123;
        public static int icon_room_filled = 2131231124;
        public static int icon_search = 2131231125;
        public static int icon_send = 2131231126;
        public static int icon_settings = 2131231127;
        public static int icon_share = 2131231128;
        public static int icon_shield_filled = 2131231130;
        public static int icon_shop = 2131231131;
        public static int icon_shop_filled = 2131231132;
        public static int icon_show = 2131231133;
        public static int icon_skip = 2131231134;
        public static int icon_sound_max = 2131231135;
        public static int icon_sound_off = 2131231136;
        public static int icon_star = 2131231137;
        public static int icon_star_filled = 2131231138;
        public static int icon_statistics = 2131231139;
        public static int icon_vacation = 2131231141;
        public static int icon_video = 2131231142;
        public static int icon_volunteered = 2131231208;
        public static int icon_warning = 2131231143;
        public static int icon_whatsapp = 2131231144;
        public static int icon_youtube = 2131231145;
        public static int icon_youtube_color = 2131231146;
        public static int ribbon = 2131231191;
        public static int search_view_cursor = 2131231192;
        public static int shape_avatar = 2131231193;
        public static int shape_avatar_stroke = 2131231210;
        public static int shape_game = 2131231194;
        public static int shape_game_stroke = 2131231209;
        public static int shape_group = 2131231195;
        public static int strategy_banner = 2131231198;
        public static int title_overlap_bitmap = 2131231200;
        public static int window_background_drawable = 2131231203;
        public static int word_banner = 2131231204;
    }
}
