package com.obledex.app.start

import com.obledex.app.feature.gamestart.R as GameStartR
import com.obledex.app.feature.news.R as NewsR
import com.obledex.app.game.R as GameR
import com.obledex.app.feature.events.R as EventsR
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.startAnotherPhone
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The matches from the start, with the tester's data (examples/data), as examples/matches-start.steps
 * and matches-play.steps: Anna starts a match with Ben from a game's profile and plays the first move
 * through the game card's page; Ben's phone (a process of its own, same server state) finds the match
 * on his card stack, gets Anna's move on the page, plays the last move with the results, and the
 * card shows them and acknowledges them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GamePageWebView::class])
class MatchesTest {
	@Test
	fun aMatchWithAnotherUserIsPlayedInTurnToItsResults() {
		val state = Phones.newServer()
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.signInPastTheNews("anna")
		phone.startAStoneRowsMatchWithBen()
		phone.game(
			"""{"type":"MESSAGE_MOVE_OUT","data":{"gameInfo":{"players":[{"index":0},{"index":1,"active":true}],"settings":{},"backendMoves":[],"finished":false,"expectedMoveCount":1},""" +
				""""move":{"index":0,"type":"drop","playerIndex":0,"info":{"column":3}},"acknowledge":{"index":0,"backend":-1,"players":[0,-1]}}}""",
		)
		val match = { JSONObject(state.readText()).getJSONObject("matches").let { it.getJSONObject(it.keys().next()) } }
		phone.waitUntil("Anna's move kept") { runCatching { match().getJSONObject("match").getInt("moveCount") == 1 }.getOrDefault(false) }
		assertEquals("Ben's turn", listOf(false, true), match().getJSONObject("match").getJSONArray("players").let { players -> (0..1).map { players.getJSONObject(it).getBoolean("active") } })
		// "Choose a game" ("+" on the games tab) counts the running match: Stone Rows' players, 1 match x 2 x 4.141
		phone.back()
		phone.waitFor(1.0)
		phone.tap(281f, 28f)
		phone.waitForText("8 \uFFFD")

		val (exit, output) = startAnotherPhone(BensPhone::class.java)
		assertEquals(output, 0, exit)
		val finished = match()
		assertTrue(finished.getJSONObject("match").getBoolean("finished"))
		assertEquals("Ben acknowledged the results", 1, finished.getJSONArray("done").length())
	}

	/** Ben's phone, which [MatchesTest] starts in a process of its own. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = [GamePageWebView::class])
	class BensPhone {
		@Test
		fun playsTheLastMove() {
			val phone = AppDriver()
			phone.signInPastTheNews("ben")
			phone.waitForText(phone.activity.getString(GameR.string.game_card_introduction_join_game))
			phone.tap(phone.activity.getString(GameR.string.game_card_introduction_join_game))
			val init = phone.openTheMatchCard().single { "MESSAGE_INIT_GAME" in it }
			assertTrue("Anna's move in $init", """\"column\":3""" in init)
			phone.game("""{"type":"MESSAGE_GAME_READY","data":{"gameInfo":{"players":[{"index":0},{"index":1,"active":true}],"settings":{},"backendMoves":[],"finished":false,"expectedMoveCount":1}}}""")
			phone.waitFor(2.0)
			phone.game(
				"""{"type":"MESSAGE_MOVE_OUT","data":{"gameInfo":{"players":[{"index":0,"rank":2},{"index":1,"rank":1}],"settings":{},"backendMoves":[],"finished":true,"expectedMoveCount":2},""" +
					""""move":{"index":0,"type":"drop","playerIndex":1,"info":{"column":4,"ranks":[2,1]}},"acknowledge":{"index":1,"backend":-1,"players":[0,0]}}}""",
			)
			phone.waitForText(phone.activity.getString(GameR.string.game_card_results_continue_match))
			// the card acknowledges the results to the server, whose state anna's test reads
			phone.waitUntil("the results acknowledged") { synchronized(GameServer) { GameServer.table("matches").values.any { (it["done"] as? List<*>).orEmpty().isNotEmpty() } } }
		}
	}

	internal companion object {
		/**
		 * Signs in as [name] and reads the welcome news, whose card lies on top of the card stack; first
		 * closes a tournament's result where the tester's data gives one (anna's achievement progress in examples/data/friends.json).
		 */
		fun AppDriver.signInPastTheNews(name: String, password: String = Phones.passwordOf(name)) {
			signIn(name, password)
			val reward = activity.getString(EventsR.string.tournament_finished_collect_jewels)
			repeat(10) { if (reward !in screenTexts()) waitFor(0.5) }
			if (reward in screenTexts()) {
				back()
				waitFor(1.0)
			}
			waitForText(activity.getString(NewsR.string.news_custom_card_button_label))
			tap(activity.getString(NewsR.string.news_custom_card_button_label))
			waitFor(2.0)
			back()
			waitFor(1.0)
			back()
			waitFor(1.0)
		}

		/** From the games tab: Stone Rows' profile, "With friends", ben's "1st match"; opens the new match's card, whose page reports the game ready. */
		fun AppDriver.startAStoneRowsMatchWithBen() {
			tap("Stone Rows")
			waitForText(activity.getString(GameStartR.string.game_profile_with_friends))
			tap(activity.getString(GameStartR.string.game_profile_with_friends))
			waitFor(2.0)
			type(activity.getString(GameStartR.string.game_start_search_user_search_placeholder), "ben")
			waitForText("1st match")
			tap("1st match")
			openTheMatchCard()
			game("""{"type":"MESSAGE_GAME_READY","data":{"gameInfo":{"players":[{"index":0,"active":true},{"index":1}],"settings":{},"backendMoves":[],"finished":false,"expectedMoveCount":0}}}""")
			waitFor(2.0)
		}

		/** Opens the new match's card by its timer (its header alternates between the match's number and the opponent); the page says it's ready. */
		fun AppDriver.openTheMatchCard(): List<String> {
			waitForText("0:00 h")
			tap("0:00 h")
			return readyTheGamePage()
		}

		/**
		 * Once the game's page is open, the page says its bridge is ready, and the app answers with
		 * MESSAGE_INIT_GAME (it drops the page's messages until then); what the app sent to the page since.
		 */
		fun AppDriver.readyTheGamePage(): List<String> {
			sentToPage()
			waitUntil("the game's page open") { runCatching { game("""{"type":"MESSAGE_BRIDGE_READY"}""") }.isSuccess }
			val sent = mutableListOf<String>()
			waitUntil("the game initialised") { sent += sentToPage(); sent.any { "MESSAGE_INIT_GAME" in it } }
			return sent
		}

		fun AppDriver.waitForText(text: String) = waitUntil("'$text' shown") { text in screenTexts() }

		/** Lets the app run until [condition] holds, as long as a busy machine needs. */
		fun AppDriver.waitUntil(what: String, condition: () -> Boolean) {
			repeat(120) { if (condition()) return; waitFor(0.5) }
			error("waited 60 s for $what: ${screenTexts()}")
		}
	}
}
