package com.obledex.app.start

import com.obledex.app.game.R as GameR
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.start.MatchesTest.Companion.signInPastTheNews
import com.obledex.app.start.MatchesTest.Companion.startAStoneRowsMatchWithBen
import com.obledex.app.start.MatchesTest.Companion.waitForText
import com.obledex.app.start.MatchesTest.Companion.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A broken match reported from the start, as examples/matches-broken.steps: vera (the tester's data
 * gives her the level Default, for which the quit sheet offers "The game is broken") plays a move,
 * reports the match broken from its manual page, and the app quits it (reason BrokenMatch) and
 * starts the same match one round later.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GamePageWebView::class])
class BrokenMatchTest {
	@Test
	fun aBrokenMatchIsQuitAndStartedAgainOneRoundLater() {
		val state = Phones.newServer()
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		val text = { id: Int -> phone.activity.getString(id) }
		phone.signInPastTheNews("vera", "secret123")
		phone.startAStoneRowsMatchWithBen()
		phone.game(
			"""{"type":"MESSAGE_MOVE_OUT","data":{"gameInfo":{"players":[{"index":0},{"index":1,"active":true}],"settings":{},"backendMoves":[],"finished":false,"expectedMoveCount":1},""" +
				""""move":{"index":0,"type":"drop","playerIndex":0,"info":{"column":3}},"acknowledge":{"index":0,"backend":-1,"players":[0,-1]}}}""",
		)
		val matches = { JSONObject(state.readText()).getJSONObject("matches") }
		phone.waitUntil("vera's move kept") { runCatching { matches().getJSONObject(matches().keys().next()).getJSONObject("match").getInt("moveCount") == 1 }.getOrDefault(false) }

		// the manual page, right of the game: its quit button, then the sheet's broken game and the feedback dialog
		phone.swipe(20f, 235f, 300f, 235f)
		phone.waitFor(2.0)
		phone.tap(text(GameR.string.manual_card_quit_match_label))
		phone.waitForText(text(GameR.string.manual_card_quit_match_broken))
		phone.tap(text(GameR.string.manual_card_quit_match_broken))
		phone.waitForText(text(GameR.string.manual_card_match_feedback_hint))
		phone.type(text(GameR.string.manual_card_match_feedback_hint), "The stones fell into the wrong column.")
		phone.tap(text(FoundationR.string.button_label_send))
		phone.waitUntil("the next round") { runCatching { matches().keys().asSequence().any { it.endsWith(":2") } }.getOrDefault(false) }
		val quit = matches().let { it.getJSONObject(it.keys().asSequence().first { key -> key.endsWith(":1") }) }.getJSONObject("match")
		assertEquals("BrokenMatch", quit.getJSONArray("players").getJSONObject(0).getString("quitReason"))
	}
}
