package com.obledex.app.ui.foundation;

public final class R {
	private R() {}

	public static final class array {
		private array() {}

		public static int game_of_the_week_placing = 2130903049;
	}

	public static final class attr {
		private attr() {}

		public static int active = 2130968613;
		public static int animate = 2130968631;
		public static int avatar = 2130968650;
		public static int backgroundPathColor = 2130968655;
		public static int backgroundRadius = 2130968656;
		public static int baseColor = 2130968667;
		public static int borderColor = 2130968669;
		public static int borderWidth = 2130968672;
		public static int cardBackgroundColor = 2130968691;
		public static int cardOverlap = 2130968695;
		public static int cardTitleHeight = 2130968697;
		public static int collapsedBottomOffset = 2130968730;
		public static int collapsedHeight = 2130968731;
		public static int color = 2130968732;
		public static int colorAlpha = 2130968734;
		public static int contentColor = 2130968768;
		public static int cornerRadius = 2130968785;
		public static int defaultButtonStyle = 2130968799;
		public static int defaultFloatingActionButtonStyle = 2130968801;
		public static int defaultItem = 2130968802;
		public static int defaultTextButtonStyle = 2130968805;
		public static int drawableSize = 2130968831;
		public static int duration = 2130968839;
		public static int effect = 2130968843;
		public static int eloEditTextStyle = 2130968845;
		public static int eloMultilineTextInputStyle = 2130968846;
		public static int eloTextInputStyle = 2130968847;
		public static int endColor = 2130968850;
		public static int expandedBottomOffset = 2130968852;
		public static int extended = 2130968853;
		public static int fixedItemWidth = 2130968862;
		public static int floatingActionButtonLabelStyle = 2130968863;
		public static int flow_horizontalSeparator = 2130968871;
		public static int flow_verticalSeparator = 2130968882;
		public static int horizontalSpacing = 2130968909;
		public static int iconButtonStyle = 2130968911;
		public static int iconSize = 2130968912;
		public static int iconTint = 2130968913;
		public static int inactiveColor = 2130968935;
		public static int itemAnimator = 2130968939;
		public static int itemMapping = 2130968940;
		public static int items = 2130968942;
		public static int layers = 2130968948;
		public static int layout_behavior = 2130968955;
		public static int level = 2130969017;
		public static int levelCount = 2130969018;
		public static int levelGap = 2130969019;
		public static int levelSize = 2130969020;
		public static int levelSpacing = 2130969021;
		public static int maxVisibleCardCount = 2130969071;
		public static int motionPathRotate = 2130969094;
		public static int motionProgress = 2130969095;
		public static int navigationIcon = 2130969103;
		public static int neutralColor = 2130969107;
		public static int neutralDarkColor = 2130969108;
		public static int neutralLightColor = 2130969109;
		public static int online = 2130969118;
		public static int onlineColor = 2130969119;
		public static int overlap = 2130969120;
		public static int overlayColor = 2130969123;
		public static int percentage = 2130969137;
		public static int pointerBias = 2130969145;
		public static int pointerGravity = 2130969146;
		public static int pointerSize = 2130969147;
		public static int primaryColor = 2130969154;
		public static int primaryDarkColor = 2130969155;
		public static int primaryLightColor = 2130969156;
		public static int progress = 2130969157;
		public static int reverseLayout = 2130969181;
		public static int scalableType = 2130969186;
		public static int scrollBehavior = 2130969189;
		public static int searchHint = 2130969195;
		public static int searchText = 2130969198;
		public static int searching = 2130969200;
		public static int secondaryColor = 2130969203;
		public static int secondaryDarkColor = 2130969204;
		public static int secondaryLightColor = 2130969205;
		public static int shimmer_color = 2130969210;
		public static int showProgress = 2130969215;
		public static int spacingBetween = 2130969230;
		public static int spacingBottom = 2130969231;
		public static int spacingEdge = 2130969232;
		public static int spinning = 2130969237;
		public static int spinningPadding = 2130969238;
		public static int spinningTint = 2130969239;
		public static int startColor = 2130969254;
		public static int subtitle = 2130969265;
		public static int text = 2130969279;
		public static int textAppearance = 2130969281;
		public static int textColor = 2130969295;
		public static int title = 2130969323;
		public static int titleColor = 2130969324;
		public static int titleIcon = 2130969325;
		public static int titleSize = 2130969332;
		public static int titleStyle = 2130969333;
		public static int toolTipPaddingLeft = 2130969337;
		public static int toolTipPaddingRight = 2130969338;
		public static int verticalSpacing = 2130969364;
		public static int warningColor = 2130969373;
		public static int warningColor2 = 2130969374;
		public static int waveDecay = 2130969375;
	}

	public static final class color {
		private color() {}

		public static int default_button_colors = 2131099751;
		public static int light_mode_base_color = 2131099770;
		public static int light_mode_content_color = 2131099771;
		public static int multiline_text_input_box_stroke_color = 2131099784;
		public static int premium_gradient_color1 = 2131099788;
		public static int premium_gradient_color2 = 2131099789;
		public static int premium_text_color = 2131099790;
		public static int screen_blur_color = 2131099801;
		public static int search_view_box_stroke_color = 2131099802;
		public static int transparent = 2131099815;
	}

	public static final class dimen {
		private dimen() {}

		public static int big_button_height = 2131165277;
		public static int card_view_corner_radius = 2131165391;
		public static int default_button_height = 2131165306;
		public static int design_bottom_navigation_shadow_height = 2131165308;
		public static int horizontal_list_item_spacing_between = 2131165390;
		public static int horizontal_list_item_spacing_edge = 2131165389;
		public static int mtrl_badge_radius = 2131165360;
		public static int notification_corner_size = 2131165365;
		public static int spacing_l = 2131165377;
		public static int spacing_m = 2131165378;
		public static int spacing_s = 2131165379;
		public static int spacing_sm = 2131165380;
		public static int spacing_xl = 2131165381;
		public static int spacing_xs = 2131165382;
		public static int spacing_xxl = 2131165383;
		public static int spacing_xxs = 2131165384;
		public static int spacing_xxxl = 2131165385;
		public static int toolbar_height = 2131165388;
	}

	public static final class drawable {
		private drawable() {}

		public static int big_list_item_divider = 2131231215;
		public static int icon_arrow_back = 2131231034;
		public static int icon_share = 2131231128;
		public static int icon_whatsapp = 2131231144;
		public static int list_divider_background = 2131231216;
		public static int notification_badge = 2131231218;
		public static int premium_banner_background_mini = 2131231219;
		public static int premium_list_divider_background = 2131231217;
	}

	public static final class id {
		private id() {}

		public static int action_container = 2131361847;
		public static int background_image = 2131361904;
		public static int bottom_sheet = 2131362359;
		public static int card_stack_animation = 2131362363;
		public static int center = 2131361934;
		public static int centerBottom = 2131361935;
		public static int centerBottomCrop = 2131361936;
		public static int centerCrop = 2131361937;
		public static int centerInside = 2131361938;
		public static int centerTop = 2131361939;
		public static int centerTopCrop = 2131361940;
		public static int do_on_layout_disposable = 2131361997;
		public static int endInside = 2131362015;
		public static int fitCenter = 2131362077;
		public static int fitEnd = 2131362078;
		public static int fitStart = 2131362079;
		public static int fitXY = 2131362080;
		public static int icon = 2131362101;
		public static int image = 2131362107;
		public static int image_1 = 2131362109;
		public static int image_2 = 2131362110;
		public static int image_3 = 2131362111;
		public static int image_4 = 2131362112;
		public static int item_key = 2131362355;
		public static int item_list = 2131362360;
		public static int leftBottom = 2131362131;
		public static int leftBottomCrop = 2131362132;
		public static int leftCenter = 2131362133;
		public static int leftCenterCrop = 2131362134;
		public static int leftTop = 2131362135;
		public static int leftTopCrop = 2131362136;
		public static int navigation_button = 2131362356;
		public static int none = 2131362188;
		public static int progress_bar = 2131362358;
		public static int rightBottom = 2131362229;
		public static int rightBottomCrop = 2131362230;
		public static int rightCenter = 2131362231;
		public static int rightCenterCrop = 2131362232;
		public static int rightTop = 2131362233;
		public static int rightTopCrop = 2131362234;
		public static int search_button = 2131362246;
		public static int spinning = 2131362362;
		public static int startInside = 2131362283;
		public static int subtitle = 2131362357;
		public static int title = 2131362329;
		public static int toolbar = 2131362361;
		public static int view_controller = 2131362354;
		public static int visibility_transition_animator = 2131362353;
	}

	public static final class layout {
		private layout() {}

		public static int big_list_header = 2131558505;
		public static int button_item = 2131558506;
		public static int element_divider = 2131558507;
		public static int horizontal_item_list = 2131558508;
		public static int label_value_item = 2131558509;
		public static int link_item = 2131558510;
		public static int list_divider = 2131558511;
		public static int opponent_comparison_item = 2131558512;
		public static int popupwindow = 2131558501;
		public static int share_item = 2131558513;
		public static int styled_player_view = 2131558500;
		public static int text_button_item = 2131558514;
		public static int text_input = 2131558503;
		public static int text_input_item = 2131558515;
		public static int text_input_multiline = 2131558504;
		public static int toolbar_extended_merge = 2131558502;
		public static int vertical_list_view = 2131558516;
	}

	public static final class plurals {
		private plurals() {}

		public static int future_time_unit_days = 2131755061;
		public static int future_time_unit_hours = 2131755062;
		public static int future_time_unit_hours_short = 2131755063;
		public static int future_time_unit_minutes = 2131755064;
		public static int future_time_unit_minutes_short = 2131755065;
		public static int future_time_unit_months = 2131755066;
		public static int future_time_unit_weeks = 2131755067;
		public static int future_time_unit_years = 2131755068;
		public static int remaining_time_unit_days = 2131755095;
		public static int remaining_time_unit_hours = 2131755096;
		public static int remaining_time_unit_minutes = 2131755097;
		public static int remaining_time_unit_months = 2131755098;
		public static int remaining_time_unit_weeks = 2131755099;
		public static int remaining_time_unit_years = 2131755100;
	}

	public static final class string {
		private string() {}

		public static int and = 2131886216;
		public static int authentication_error_authentication_failed = 2131886235;
		public static int authentication_error_nickname_exists = 2131886242;
		public static int authentication_error_unknown = 2131886243;
		public static int button_label_cancel = 2131886267;
		public static int button_label_close = 2131886268;
		public static int button_label_continue = 2131886269;
		public static int button_label_got_it = 2131886270;
		public static int button_label_ok = 2131886271;
		public static int button_label_retry = 2131886272;
		public static int button_label_save = 2131886273;
		public static int button_label_send = 2131886274;
		public static int button_label_yes = 2131886275;
		public static int default_ai_username = 2131886555;
		public static int default_group_name_friends = 2131886558;
		public static int default_group_name_recent_opponents = 2131886559;
		public static int default_username_deleted = 2131886561;
		public static int default_username_suspended = 2131886562;
		public static int default_username_unknown = 2131886563;
		public static int default_username_you = 2131886564;
		public static int dialog_generic_error_message = 2131886566;
		public static int dialog_title_error = 2131886567;
		public static int direct_chat_empty_state_say_hello = 2131886568;
		public static int direct_chat_empty_state_say_hello_multi = 2131886569;
		public static int easy_label = 2131886571;
		public static int elapsed_time_today = 2131886572;
		public static int elapsed_time_yesterday = 2131886573;
		public static int elo_id_label = 2131886574;
		public static int elo_label = 2131886575;
		public static int elo_plus_label = 2131886576;
		public static int elo_supporter_label = 2131886582;
		public static int error_code = 2131886609;
		public static int error_operation_failed = 2131886610;
		public static int free_badge_label = 2131886707;
		public static int game_category_action = 2131886867;
		public static int game_category_adventure = 2131886868;
		public static int game_category_arcade = 2131886869;
		public static int game_category_board = 2131886870;
		public static int game_category_card = 2131886871;
		public static int game_category_casino = 2131886872;
		public static int game_category_classics = 2131886873;
		public static int game_category_dice = 2131886874;
		public static int game_category_educational = 2131886875;
		public static int game_category_family = 2131886876;
		public static int game_category_fast = 2131886877;
		public static int game_category_intense = 2131886878;
		public static int game_category_kids = 2131886879;
		public static int game_category_long = 2131886880;
		public static int game_category_music = 2131886881;
		public static int game_category_puzzle = 2131886882;
		public static int game_category_racing = 2131886883;
		public static int game_category_role_playing = 2131886884;
		public static int game_category_simulation = 2131886885;
		public static int game_category_sports = 2131886886;
		public static int game_category_strategy = 2131886887;
		public static int game_category_think = 2131886888;
		public static int game_category_trivia = 2131886889;
		public static int game_category_word = 2131886890;
		public static int game_genre_arcade_and_action = 2131886891;
		public static int game_genre_arcade_and_action_short = 2131886892;
		public static int game_genre_dice_and_cards = 2131886893;
		public static int game_genre_dice_and_cards_short = 2131886894;
		public static int game_genre_puzzle_and_board = 2131886895;
		public static int game_genre_puzzle_and_board_short = 2131886896;
		public static int game_genre_word_and_trivia = 2131886897;
		public static int game_genre_word_and_trivia_short = 2131886898;
		public static int generic_error_headline = 2131886974;
		public static int generic_error_subline = 2131886977;
		public static int group_item_creation_date = 2131887022;
		public static int group_item_entry_date = 2131887023;
		public static int group_item_invited_by_label = 2131887024;
		public static int group_item_match_offer = 2131887025;
		public static int group_item_match_offer_actor = 2131887026;
		public static int group_item_match_offer_cancelled = 2131887027;
		public static int group_item_match_offer_cancelled_actor = 2131887028;
		public static int group_item_match_result = 2131887029;
		public static int group_item_url_attachment = 2131887030;
		public static int group_item_url_attachment_actor = 2131887031;
		public static int groups_elo_news_empty_state_headline = 2131887076;
		public static int groups_elo_news_empty_state_subline = 2131887077;
		public static int groups_elo_news_name = 2131887078;
		public static int hard_label = 2131887089;
		public static int image_upload_delete = 2131887096;
		public static int image_upload_from_gallery = 2131887097;
		public static int image_upload_missing_permission_external_storage_message = 2131887098;
		public static int image_upload_missing_permission_external_storage_title = 2131887099;
		public static int image_upload_no_camera_app_message = 2131887100;
		public static int image_upload_no_camera_app_title = 2131887101;
		public static int image_upload_take_photo = 2131887102;
		public static int integer_label = 2131887105;
		public static int just_now = 2131887178;
		public static int new_badge_label = 2131887239;
		public static int new_player_label = 2131887242;
		public static int new_user_label = 2131887244;
		public static int notification_count_label = 2131887256;
		public static int notification_count_label_many = 2131887257;
		public static int on_vacation_label = 2131887274;
		public static int ranking_elo_points = 2131887408;
		public static int ranking_points = 2131887410;
		public static int share_item_title_link = 2131888100;
		public static int share_item_title_whatsapp = 2131888099;
		public static int text_input_hint_email = 2131887762;
		public static int text_input_validation_invalid_char = 2131887763;
		public static int text_input_validation_invalid_email = 2131887764;
		public static int text_input_validation_invalid_input = 2131887765;
		public static int text_input_validation_no_whitespace_allowed = 2131887766;
		public static int text_input_validation_too_long = 2131887767;
		public static int text_input_validation_too_short = 2131887768;
		public static int user_deleted_info_text = 2131887997;
		public static int user_information_post_removed = 2131887998;
		public static int user_item_friend_request_pending_label = 2131887999;
		public static int user_item_friend_request_sent_label = 2131888000;
		public static int user_item_inverse_friend_request_pending_label = 2131888001;
		public static int user_item_is_online = 2131888002;
		public static int user_item_is_online_now = 2131888003;
		public static int user_item_last_activity = 2131888004;
		public static int user_item_last_game = 2131888005;
		public static int user_item_last_round = 2131888006;
		public static int user_item_last_round_actor = 2131888007;
		public static int user_item_member_of = 2131888008;
		public static int user_item_message_with_url_attachment = 2131888009;
		public static int user_item_tap_to_challenge = 2131888010;
		public static int user_item_tap_to_open_match = 2131888011;
		public static int user_suspended_info_text = 2131888080;
	}

	public static final class style {
		private style() {}

		public static int AppTheme_Dark = 2131951623;
		public static int AppTheme_Elo1 = 2131951624;
		public static int AppTheme_Light = 2131951625;
		public static int Text_Body2 = 2131952037;
		public static int Text_Button = 2131952040;
		public static int Text_Caption = 2131952039;
		public static int Text_Overline = 2131952036;
		public static int Text_Overline_Bold = 2131952035;
		public static int Text_Sub1 = 2131952038;
	}

	public static final class styleable {
		private styleable() {}

		public static int AvatarView_active = 0;
		public static int AvatarView_borderColor = 1;
		public static int AvatarView_borderWidth = 2;
		public static int AvatarView_inactiveColor = 3;
		public static int AvatarView_online = 4;
		public static int CardContainerView_cornerRadius = 0;
		public static int CardContainerView_defaultItem = 1;
		public static int CardContainerView_items = 2;
		public static int CardStackView_cardOverlap = 0;
		public static int CardStackView_cardTitleHeight = 1;
		public static int CardStackView_collapsedBottomOffset = 2;
		public static int CardStackView_collapsedHeight = 3;
		public static int CardStackView_expandedBottomOffset = 4;
		public static int CardStackView_maxVisibleCardCount = 5;
		public static int CardView_android_minHeight = 1;
		public static int CardView_android_minWidth = 0;
		public static int CardView_cardBackgroundColor = 2;
		public static int CardView_cardCornerRadius = 3;
		public static int CardView_cardElevation = 4;
		public static int CardView_cardMaxElevation = 5;
		public static int CardView_cardPreventCornerOverlap = 6;
		public static int CardView_cardUseCompatPadding = 7;
		public static int CardView_contentPadding = 8;
		public static int CardView_contentPaddingBottom = 9;
		public static int CardView_contentPaddingLeft = 10;
		public static int CardView_contentPaddingRight = 11;
		public static int CardView_contentPaddingTop = 12;
		public static int CardView_cornerRadius = 13;
		public static int CoordinatorConstraintLayout_Layout_layout_behavior = 0;
		public static int CoordinatorConstraintLayout_levelSpacing = 0;
		public static int DefaultButton_spinning = 0;
		public static int DefaultButton_spinningPadding = 1;
		public static int DefaultButton_spinningTint = 2;
		public static int DefaultToolbar_navigationIcon = 0;
		public static int DefaultToolbar_showProgress = 1;
		public static int DefaultToolbar_subtitle = 2;
		public static int DefaultToolbar_title = 3;
		public static int DefaultToolbar_titleIcon = 4;
		public static int DrawableTextView_drawableSize = 0;
		public static int ExtendedFloatingActionButton_spinning = 0;
		public static int ExtendedFloatingActionButton_spinningPadding = 1;
		public static int ExtendedFloatingActionButton_spinningTint = 2;
		public static int FloatingActionButton_spinning = 0;
		public static int FloatingActionButton_spinningPadding = 1;
		public static int FloatingActionButton_spinningTint = 2;
		public static int HorizontalItemListView_fixedItemWidth = 0;
		public static int HorizontalItemListView_itemMapping = 1;
		public static int HorizontalItemListView_spacingBetween = 2;
		public static int HorizontalItemListView_spacingEdge = 3;
		public static int ScalableVideoView_scalableType = 0;
		public static int SearchToolbar_navigationIcon = 0;
		public static int SearchToolbar_searchHint = 1;
		public static int SearchToolbar_searchText = 2;
		public static int SearchToolbar_searching = 3;
		public static int TextButton_spinning = 0;
		public static int TextButton_spinningPadding = 1;
		public static int TextButton_spinningTint = 2;
		public static int ToolTipView_pointerBias = 0;
		public static int ToolTipView_pointerGravity = 1;
		public static int ToolTipView_pointerSize = 2;
		public static int ToolTipView_toolTipPaddingLeft = 3;
		public static int ToolTipView_toolTipPaddingRight = 4;
		public static int VerticalItemListView_itemAnimator = 0;
		public static int VerticalItemListView_itemMapping = 1;
		public static int VerticalItemListView_reverseLayout = 2;
		public static int VerticalItemListView_scrollBehavior = 3;
		public static int VerticalItemListView_spacingBottom = 4;
		public static int WltAnimationView_animate = 0;
		public static int WltAnimationView_backgroundPathColor = 1;
		public static int WltAnimationView_backgroundRadius = 2;
		public static int WltAnimationView_endColor = 3;
		public static int WltAnimationView_percentage = 4;
		public static int WltAnimationView_startColor = 5;
		public static int WobbleView_color = 0;
		public static int WobbleView_colorAlpha = 1;
		public static int WobbleView_layers = 2;
		public static int[] AvatarView = {2130968613, 2130968669, 2130968672, 2130968935, 2130969118};
		public static int[] CardContainerView = {2130968785, 2130968802, 2130968942};
		public static int[] CardStackView = {2130968695, 2130968697, 2130968730, 2130968731, 2130968852, 2130969071};
		public static int[] CardView = {16843071, 16843072, 2130968691, 2130968692, 2130968693, 2130968694, 2130968696, 2130968698, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968785};
		public static int[] CoordinatorConstraintLayout = {2130969021};
		public static int[] CoordinatorConstraintLayout_Layout = {2130968955};
		public static int[] DefaultButton = {2130969237, 2130969238, 2130969239};
		public static int[] DefaultToolbar = {2130969103, 2130969215, 2130969265, 2130969323, 2130969325};
		public static int[] DrawableTextView = {2130968831};
		public static int[] ExtendedFloatingActionButton = {2130969237, 2130969238, 2130969239};
		public static int[] FloatingActionButton = {2130969237, 2130969238, 2130969239};
		public static int[] HorizontalItemListView = {2130968862, 2130968940, 2130969230, 2130969232};
		public static int[] ScalableVideoView = {2130969186};
		public static int[] SearchToolbar = {2130969103, 2130969195, 2130969198, 2130969200};
		public static int[] TextButton = {2130969237, 2130969238, 2130969239};
		public static int[] ToolTipView = {2130969145, 2130969146, 2130969147, 2130969337, 2130969338};
		public static int[] VerticalItemListView = {2130968939, 2130968940, 2130969181, 2130969189, 2130969231};
		public static int[] WltAnimationView = {2130968631, 2130968655, 2130968656, 2130968850, 2130969137, 2130969254};
		public static int[] WobbleView = {2130968732, 2130968734, 2130968948};
	}
}
