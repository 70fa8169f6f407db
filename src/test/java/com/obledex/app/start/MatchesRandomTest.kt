package com.obledex.app.start

import com.obledex.app.feature.gamestart.R as GameStartR
import com.obledex.app.feature.opengames.R as OpenGamesR
import com.obledex.app.game.R as GameR
import com.obledex.app.start.MatchesTest.Companion.signInPastTheNews
import com.obledex.app.start.MatchesTest.Companion.waitForText
import com.obledex.app.start.MatchesTest.Companion.waitUntil
import com.obledex.app.start.Phones.startAnotherPhone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A match against a random opponent from the start, as examples/matches-random.steps: held as a pool
 * match with a free seat, and on the card stack; then, as examples/matches-pool-join.steps, Ben's phone
 * (a process of its own, same server state) finds it among the open matches and joins it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GamePageWebView::class])
class MatchesRandomTest {
	@Test
	fun aMatchWithARandomOpponentWaitsForItsPlayer() {
		val state = Phones.newServer()
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.signInPastTheNews("anna")
		phone.tap("Stone Rows")
		phone.waitForText(phone.activity.getString(GameStartR.string.game_profile_with_community))
		phone.tap(phone.activity.getString(GameStartR.string.game_profile_with_community))
		phone.waitForText(phone.activity.getString(GameR.string.game_card_player_random))
		val match = { JSONObject(state.readText()).getJSONObject("matches").let { it.getJSONObject(it.keys().next()).getJSONObject("match") } }
		phone.waitUntil("the match held") { runCatching { match() }.isSuccess }
		assertEquals(true, match().getBoolean("poolMatch"))
		assertEquals("Random", match().getJSONArray("players").getJSONObject(1).getString("type"))

		val (exit, output) = startAnotherPhone(BensPhone::class.java)
		assertEquals(output, 0, exit)
		val ben = match().getJSONArray("players").getJSONObject(1)
		assertEquals("User", ben.getString("type"))
		assertEquals(true, ben.getBoolean("joined"))
	}

	/** Ben's phone, which [MatchesRandomTest] starts in a process of its own. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = [GamePageWebView::class])
	class BensPhone {
		@Test
		fun joinsThePoolMatch() {
			val phone = AppDriver()
			val text = { id: Int -> phone.activity.getString(id) }
			phone.signInPastTheNews("ben")
			phone.tap("Stone Rows")
			phone.waitForText(text(GameStartR.string.game_profile_set_game_bookmark_banner_headline))
			phone.tap(text(GameStartR.string.game_profile_set_game_bookmark_banner_headline))
			phone.waitForText(text(GameStartR.string.replace_game_bookmark_headline_replaced))
			// back to the games tab and up to its top, as a user goes there: the open matches' lane comes in
			// above the favourites, and where it comes after them the list keeps the rows that it showed
			phone.back()
			phone.back()
			phone.waitUntil("the game's profile closed") { text(GameStartR.string.game_profile_set_game_bookmark_banner_headline) !in phone.screenTexts() }
			phone.waitUntil("anna's match at the games tab's top") { phone.swipe(160f, 120f, 160f, 340f); "anna" in phone.screenTexts() }
			phone.tap("anna")
			phone.waitForText(text(GameStartR.string.game_profile_start_new_match))
			phone.tap("anna")
			phone.waitForText(text(GameR.string.game_card_introduction_join_game))
			phone.waitFor(4.0)
			phone.tap(text(GameR.string.game_card_introduction_join_game))
			val introduced = phone.activity.getString(GameR.string.game_card_introduction_headline, "Stone Rows")
			phone.waitForText(introduced)
			phone.tap(text(GameR.string.game_card_introduction_join_game))
			phone.waitUntil("the match joined") { introduced !in phone.screenTexts() }
			phone.back()
			phone.tap("-")
			phone.waitForText(text(GameStartR.string.game_profile_active_matches_banner_subline))
			phone.tap(text(GameStartR.string.game_profile_active_matches_banner_subline))
			phone.waitForText(text(OpenGamesR.string.open_game_section_headline_opponent_active))
		}
	}
}
