package com.obledex.app.competitions

import com.obledex.app.start.AppDriver
import com.obledex.app.start.MatchesTest.Companion.readyTheGamePage
import org.junit.Assert.assertTrue

/** What the competitions' tests do as a player does: sign up, wait for a text, play today's puzzle. */
internal object Competitors {
	/** The game page's messages, once its bridge is ready, of a one-player Stone Rows puzzle that ends with [score] points. */
	fun puzzlePage(score: Int) = listOf(
		"""{"type":"MESSAGE_GAME_READY","data":{"gameInfo":{"players":[{"index":0,"active":true}],"settings":{},"backendMoves":[],"finished":false,"expectedMoveCount":0}}}""",
		"""{"type":"MESSAGE_MOVE_OUT","data":{"gameInfo":{"players":[{"index":0,"rank":1,"score":$score}],"settings":{},"backendMoves":[],"finished":true,"expectedMoveCount":1},"move":{"index":0,"type":"move","playerIndex":0,"info":{"ranks":[1],"scores":[$score]}},"acknowledge":{"index":0,"backend":-1,"players":[0]}}}""",
	)

	/** Starts the app with the example tester's data and signs up as [name]. */
	fun AppDriver.signUp(name: String) {
		System.setProperty("gameserver.data", "examples/data")
		openSignUp()
		type(null, name)
		tap("Let's go")
		waitFor(4.0)
	}

	/** Lets the app run until the screen shows [text] (at most [seconds]), and fails where it doesn't. */
	fun AppDriver.waitForText(text: String, seconds: Int = 30) {
		repeat(seconds) { if (text in screenTexts()) return else waitFor(1.0) }
		assertTrue("'$text' in ${screenTexts()}", text in screenTexts())
	}

	/** From the Tournaments tab: plays today's Silver puzzle to [score] points, as the game page reports them. */
	fun AppDriver.playTodaysPuzzle(score: Int) {
		tap("Tournaments")
		waitForText("Silver")
		tap("Silver")
		waitForText("Today’s puzzle")
		tap("Today’s puzzle")
		waitForText("Play")
		tap("Play")
		readyTheGamePage()
		puzzlePage(score).forEach { game(it); waitFor(1.0) }
	}
}
