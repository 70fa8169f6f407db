package com.obledex.app.competitions

import com.obledex.app.competitions.Competitors.playTodaysPuzzle
import com.obledex.app.competitions.Competitors.signUp
import com.obledex.app.competitions.Competitors.waitForText
import com.obledex.app.start.AppDriver
import com.obledex.app.start.GamePageWebView
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The daily puzzle from the start: a new player's tournaments are locked; today's puzzle played to 320 points gives the silver star, shows on its day, and unlocks the tournaments. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GamePageWebView::class])
class PuzzleTest {
	@Test
	fun todaysPuzzleIsPlayedToItsStar() {
		val phone = AppDriver()
		phone.signUp("puzzler")
		phone.tap("Tournaments")
		phone.waitForText("Unlock tournaments by playing more matches")
		phone.playTodaysPuzzle(320)
		phone.waitForText("Collect silver star")
		phone.tap("Collect silver star")
		phone.waitForText("You reached the silver star")
		phone.back()
		phone.waitForText("Running tournaments")
		assertFalse(phone.screenTexts().toString(), "Unlock tournaments by playing more matches" in phone.screenTexts())
	}
}
