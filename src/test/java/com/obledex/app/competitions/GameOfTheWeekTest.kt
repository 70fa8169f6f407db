package com.obledex.app.competitions

import com.obledex.app.competitions.Competitors.signUp
import com.obledex.app.competitions.Competitors.waitForText
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.start.AppDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The game of the week and its rankings from the start: its card opens the game, set as favorite;
 * the favorites' game of the week opens it, last week's winners are congratulated (which joins that
 * challenge), and its rankings show them; in next week's vote every game keeps a rank.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameOfTheWeekTest {
	@Test
	fun lastWeeksWinnersAreCongratulatedAndRanked() {
		val phone = AppDriver()
		phone.signUp("gwen")
		phone.waitForText("Play now")
		phone.tap("Play now")
		phone.waitForText("Set as favorite")
		phone.tap("Set as favorite")
		phone.waitFor(3.0)
		phone.back()
		phone.waitFor(1.0)
		phone.back()
		phone.waitForText("Game of the week")
		phone.waitFor(2.0) // the games tab settles, as a user sees it before tapping
		phone.swipe(160f, 120f, 160f, 340f) // to the list's top: the open matches' lane may have come in above the rows shown
		phone.waitFor(2.0)
		phone.tap(234f, 343f) // the game of the week's star button
		phone.waitForText("Congratulate")
		assertTrue(phone.screenTexts().toString(), phone.screenTexts().containsAll(listOf("Last week's top 2", "anna", "480 Elo points", "tess", "350 Elo points")))
		phone.tap("Congratulate")
		phone.waitForText("Congratulated 3 times")
		val koin = GlobalContext.get()
		val progresses = runBlocking {
			koin.get<ChallengeManager>().listProgresses(userIds = listOf(koin.get<ActorManager>().actorUser().userId), challengeIds = listOf("gow-last"))
		}
		assertEquals(progresses.toString(), 1, progresses.size)

		phone.tap(289f, 110f) // the info button beside last week's top
		phone.waitForText("Word Tiles rankings")
		val rankings = phone.screenTexts().dropWhile { it != "Word Tiles rankings" }
		assertEquals(rankings.toString(), listOf("Ranked by Elo points", "1", "anna", "480", "2", "tess", "350"), rankings.drop(1).take(7))

		// next week's vote, where no game has votes yet: a vote for Word Tiles ranks Stone Rows second
		phone.back()
		phone.waitForText("Vote for the game of the week")
		phone.swipe(160f, 400f, 160f, 100f)
		phone.waitFor(2.0)
		phone.tap(109f, 420f) // Word Tiles' star
		phone.waitForText("1\n1 vote")
		assertTrue(phone.screenTexts().toString(), "2\n0 votes" in phone.screenTexts())
	}
}
