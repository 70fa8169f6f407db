package com.obledex.app.start

import com.obledex.app.feature.gamestart.R as GameStartR
import com.obledex.app.game.R as GameR
import com.obledex.app.start.MatchesTest.Companion.signInPastTheNews
import com.obledex.app.start.MatchesTest.Companion.waitForText
import com.obledex.app.start.MatchesTest.Companion.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A match against a random opponent from the start, as examples/matches-random.steps: held as a pool match with a free seat, and on the card stack. */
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
	}
}
