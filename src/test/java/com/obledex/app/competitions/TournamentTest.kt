package com.obledex.app.competitions

import com.obledex.app.competitions.Competitors.playTodaysPuzzle
import com.obledex.app.competitions.Competitors.signUp
import com.obledex.app.competitions.Competitors.waitForText
import com.obledex.app.start.AppDriver
import com.obledex.app.start.GamePageWebView
import com.obledex.app.start.Phones
import com.obledex.app.start.MatchesTest.Companion.readyTheGamePage
import com.obledex.app.start.Phones.startAnotherPhone
import com.obledex.app.start.waitUntil
import gameserver.Accounts
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A tournament from the start, each phone a process of its own on one server: alice unlocks the
 * tournaments with today's puzzle, joins The Stone Rows week and waits in its batch; bob's phone
 * joins her batch, which starts their match, wins it and finds both in the tournament's rankings.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GamePageWebView::class])
class TournamentTest {
	@Test
	fun aBatchOfTwoPlaysItsMatchToTheRankings() {
		Phones.newServer()
		AppDriver().joinTheCup("alice")
		val (exit, output) = startAnotherPhone(SecondPhone::class.java)
		assertEquals(output, 0, exit)
	}

	/** Bob's phone, which [TournamentTest] starts: his match against alice is won with 100 points, and the rankings show both. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = [GamePageWebView::class])
	class SecondPhone {
		@Test
		fun winsTheMatch() {
			val phone = AppDriver()
			phone.joinTheCup("bob")
			phone.readyTheGamePage()
			phone.game("""{"type":"MESSAGE_GAME_READY","data":{"gameInfo":{"players":[{"index":0,"active":true},{"index":1}],"settings":{},"backendMoves":[],"finished":false,"expectedMoveCount":0}}}""")
			phone.waitFor(2.0)
			phone.game("""{"type":"MESSAGE_MOVE_OUT","data":{"gameInfo":{"players":[{"index":0,"rank":1,"score":4},{"index":1,"rank":2,"score":2}],"settings":{},"backendMoves":[],"finished":true,"expectedMoveCount":1},"move":{"index":0,"type":"move","playerIndex":0,"info":{"ranks":[1,2],"scores":[4,2]}},"acknowledge":{"index":0,"backend":-1,"players":[0,-1]}}}""")
			phone.waitForText("Continue")
			assertEquals(phone.screenTexts().toString(), listOf("Points", "100", "Rank", "#1"), phone.screenTexts().take(4))
			phone.tap("Continue")
			phone.waitForText("OK")
			phone.tap("OK")
			phone.waitForText("Show rankings")
			phone.tap("Show rankings")
			phone.waitForText("Top 3")
			val ranking = phone.screenTexts().dropWhile { it != "Top 3" }
			assertEquals(ranking.toString(), listOf("Top 3", "#1", "You", "100", "#2", "alice", "20"), ranking.take(7))
		}
	}

	private companion object {
		/** Signs up as [name], unlocks the tournaments with today's puzzle and joins The Stone Rows week's batch for free, without an on-fire status. */
		fun AppDriver.joinTheCup(name: String) {
			signUp(name)
			playTodaysPuzzle(320)
			waitForText("Collect silver star")
			tap("Collect silver star")
			waitForText("You reached the silver star")
			back()
			waitForText("The Stone Rows week")
			tap("The Stone Rows week")
			waitForText("Join for free")
			tap("Join for free")
			waitForText("Ready")
			tap("Ready")
			waitForText("I don't need it")
			tap("I don't need it")
			val userId = synchronized(GameServer) { (Accounts.find(name)!!["user"] as Map<*, *>)["userId"] }
			val batches = { synchronized(GameServer) { GameServer.table("tournamentBatches").values.map { it["participants"] as List<*> } } }
			waitUntil(30.0) { batches().any { participants -> participants.any { (it as Map<*, *>)["userId"] == userId } } }
		}
	}
}
