package com.obledex.app.feature.opengames;

public final class R {
	private R() {
	}

	public static final class plurals {
		public static int user_profile_opengames_header_headline = 2131755139;

		private plurals() {
		}
	}

	public static final class string {
		public static int open_game_item_in_group = 2131887294;

		public static int open_game_item_invitation_created = 2131887295;

		public static int open_game_item_match_round = 2131887296;

		public static int open_game_item_match_round_max_rounds = 2131887297;

		public static int open_game_item_with = 2131887298;

		public static int open_game_random_opponent = 2131887299;

		public static int open_game_random_opponent_active = 2131887300;

		public static int open_game_section_headline_actor_invitations = 2131887301;

		public static int open_game_section_headline_new_messages = 2131887302;

		public static int open_game_section_headline_on_vacation = 2131887303;

		public static int open_game_section_headline_opponent_active = 2131887304;

		public static int open_game_section_headline_other_invitations = 2131887305;

		public static int open_game_section_headline_user_active = 2131887306;

		public static int open_games_actor_inactive_tutorial_content = 2131887307;

		public static int open_games_actor_inactive_tutorial_content_random = 2131887308;

		public static int open_games_actor_inactive_tutorial_headline = 2131887309;

		public static int open_games_actor_inactive_tutorial_headline_random = 2131887310;

		public static int open_games_choose_from_n_games = 2131887311;

		public static int open_games_choose_from_n_plus_games = 2131887312;

		public static int open_games_section_would_like_more = 2131887313;

		public static int open_games_start_another_match = 2131887314;

		public static int open_games_vacation_dialog_headline = 2131887315;

		public static int open_games_vacation_dialog_subline = 2131887316;

		public static int user_profile_opengames_empty_state_headline = 2131888046;

		public static int user_profile_opengames_empty_state_subline = 2131888047;

		public static int user_profile_opengames_empty_state_subline_group = 2131888048;

		public static int user_profile_opengames_empty_state_subline_self = 2131888049;

		private string() {
		}
	}
}
