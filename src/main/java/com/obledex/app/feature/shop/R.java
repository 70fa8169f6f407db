package com.obledex.app.feature.shop;

public final class R {
	public static final class array {
		public static int jewels_reasons = 2130903051;

		private array() {
		}
	}

	public static final class drawable {
		public static int giftbox = 2131231012;

		private drawable() {
		}
	}

	public static final class plurals {
		public static int offer_popup_available_for_x_days = 2131755092;

		private plurals() {
		}
	}

	public static final class string {
		public static int actor_decoration_assets_headline_avatar_accessories = 2131886176;

		public static int actor_decoration_assets_headline_profile_header = 2131886177;

		public static int actor_decoration_assets_show_all = 2131886178;

		public static int anniversary_offer_popup_headline = 2131886220;

		public static int anniversary_offer_popup_text = 2131886221;

		public static int buy_decoration_asset_available_until = 2131886276;

		public static int buy_decoration_asset_button = 2131886277;

		public static int buy_decoration_asset_button_equip = 2131886278;

		public static int buy_decoration_asset_precondition = 2131886279;

		public static int buy_decoration_asset_purchase_condition_elo_age = 2131886280;

		public static int buy_decoration_asset_purchase_condition_elo_support = 2131886281;

		public static int buy_decoration_asset_purchase_condition_premium = 2131886282;

		public static int buy_decoration_asset_purchase_condition_puzzle_piece = 2131886283;

		public static int buy_decoration_asset_purchase_condition_puzzle_piece_game = 2131886284;

		public static int buy_decoration_asset_purchase_condition_total_game_match_count = 2131886285;

		public static int buy_decoration_asset_purchase_condition_total_match_count = 2131886286;

		public static int buy_decoration_asset_unequip = 2131886287;

		public static int buy_decoration_asset_you_have = 2131886288;

		public static int decoration_asset_animated = 2131886527;

		public static int decoration_asset_available_until = 2131886528;

		public static int decoration_asset_equipped = 2131886529;

		public static int decoration_asset_owned = 2131886530;

		public static int decoration_asset_purchase_condition_count = 2131886531;

		public static int decoration_asset_purchase_condition_elo_age = 2131886532;

		public static int decoration_asset_purchase_condition_elo_support = 2131886533;

		public static int decoration_asset_purchase_condition_premium = 2131886534;

		public static int decoration_asset_purchase_condition_puzzle_piece = 2131886535;

		public static int decoration_asset_purchase_condition_total_game_match_count = 2131886536;

		public static int decoration_asset_purchase_condition_total_match_count = 2131886537;

		public static int decoration_asset_purchase_jewels_price = 2131886538;

		public static int decoration_asset_type_accessory = 2131886539;

		public static int decoration_asset_type_game = 2131886540;

		public static int decoration_asset_type_generic = 2131886541;

		public static int decoration_asset_type_puzzle = 2131886542;

		public static int decoration_assets_general = 2131886543;

		public static int decoration_assets_show_all = 2131886544;

		public static int decoration_assets_show_all_accessories = 2131886545;

		public static int decoration_group_animal = 2131886546;

		public static int decoration_group_collectible = 2131886547;

		public static int decoration_group_elo = 2131886548;

		public static int decoration_group_flower = 2131886549;

		public static int decoration_group_frame = 2131886550;

		public static int decoration_group_headgear = 2131886551;

		public static int decoration_group_mood = 2131886552;

		public static int decoration_group_seasonal = 2131886553;

		public static int decoration_group_soccer = 2131886554;

		public static int jewels_reasons_headline = 2131887137;

		public static int jewels_reward_message = 2131887138;

		public static int jewels_reward_progress_completed = 2131887139;

		public static int jewels_reward_progress_finish_text = 2131887140;

		public static int jewels_support_product_headline = 2131887141;

		public static int jewels_transaction_date = 2131887142;

		public static int jewels_transaction_reason_ad_free_1h = 2131887143;

		public static int jewels_transaction_reason_change_game_bookmark = 2131887144;

		public static int jewels_transaction_reason_credit = 2131887145;

		public static int jewels_transaction_reason_daily_jewels = 2131887146;

		public static int jewels_transaction_reason_debit = 2131887147;

		public static int jewels_transaction_reason_jewels_ad = 2131887148;

		public static int jewels_transaction_reason_jewels_pool = 2131887149;

		public static int jewels_transaction_reason_match_joined = 2131887150;

		public static int jewels_transaction_reason_match_refund = 2131887151;

		public static int jewels_transaction_reason_match_revenge = 2131887152;

		public static int jewels_transaction_reason_match_start = 2131887153;

		public static int jewels_transaction_reason_pool_match_price = 2131887154;

		public static int jewels_transaction_reason_profile_header = 2131887155;

		public static int jewels_transaction_reason_puzzle_late_retry = 2131887156;

		public static int jewels_transaction_reason_puzzle_retry = 2131887157;

		public static int jewels_transaction_reason_puzzle_reward = 2131887158;

		public static int jewels_transaction_reason_store_payment = 2131887159;

		public static int jewels_transaction_reason_tournament_buy_in = 2131887160;

		public static int jewels_transaction_reason_tournament_entrance = 2131887161;

		public static int jewels_transaction_reason_tournament_on_fire = 2131887162;

		public static int jewels_transaction_reason_try_elo_plus = 2131887163;

		public static int jewels_transaction_reason_unlock_tournaments = 2131887164;

		public static int jewels_transaction_reason_welcome_package = 2131887165;

		public static int jewels_transaction_time = 2131887166;

		public static int jewels_transaction_today = 2131887167;

		public static int jewels_transaction_yesterday = 2131887168;

		public static int jewels_transactions_headline = 2131887169;

		public static int jewels_transactions_load_more = 2131887170;

		public static int jewels_transactions_try_elo_plus_button = 2131887171;

		public static int jewels_transactions_try_elo_plus_reason = 2131887172;

		public static int jewels_transactions_try_elo_plus_time = 2131887173;

		public static int offer_popup_remaining_time = 2131887264;

		public static int shop_available_jewels_ad_count = 2131887591;

		public static int shop_button_label_only_price = 2131887592;

		public static int shop_buy_jewels = 2131887593;

		public static int shop_free_jewels_headline = 2131887594;

		public static int shop_jewels_ad_available_in = 2131887595;

		public static int shop_jewels_ad_depleted = 2131887596;

		public static int shop_jewels_daily_streak_collected = 2131887597;

		public static int shop_jewels_gift_headline = 2131887598;

		public static int shop_jewels_gift_text = 2131887599;

		public static int shop_jewels_transactions_button = 2131887600;

		public static int shop_loyalty_jewels = 2131887601;

		public static int shop_offer_one_left = 2131887602;

		public static int shop_reason_none = 2131887603;

		public static int shop_reason_puzzle_retry = 2131887604;

		public static int shop_reason_tournament_buy_in = 2131887605;

		public static int shop_tab_decorations = 2131887606;

		public static int shop_tab_jewels = 2131887607;

		public static int tournament_shop_ad_not_available = 2131887920;

		public static int tournament_shop_badge_best_offer = 2131887921;

		public static int tournament_shop_badge_very_popular = 2131887922;

		public static int tournament_shop_jewels_welcome_headline = 2131887923;

		public static int tournament_shop_no_products_found = 2131887924;

		public static int tournament_shop_one_advert_video = 2131887925;

		public static int tournament_shop_thank_you_for_elo_plus = 2131887926;

		public static int tournament_shop_try_elo_plus = 2131887927;

		public static int unlocked_accessory_headline = 2131887974;

		public static int unlocked_badge_label = 2131887975;

		public static int unlocked_profile_header_headline = 2131887976;

		public static int welcome_offer_popup_headline = 2131888094;

		public static int welcome_offer_popup_more = 2131888095;

		public static int welcome_offer_popup_text = 2131888096;

		private string() {
		}
	}

	private R() {
	}
}
