package com.obledex.app.start

import com.obledex.app.start.Phones.signIn
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.events.R as EventsR

/**
 * An achievement reached, from the tester's data (examples/data/friends.json: carla's first place in a
 * tournament of examples/data/competitions.json): after sign-in the tournament's end pops up, and
 * collecting it consumes the progress, which the server then holds as carla's achievement.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AchievementTest {
	@Test
	fun aReachedTournamentTrophyPopsUpAndIsConsumed() {
		System.setProperty("gameserver.data", "examples/data")
		System.setProperty("gameserver.accounts", "carla:secret789")
		val phone = AppDriver()
		phone.signIn("carla", "secret789")
		val headline = phone.activity.getString(EventsR.string.tournament_finished_rank_headline, "1")
		repeat(60) { if (headline !in phone.screenTexts()) phone.waitFor(0.5) }
		assertTrue(phone.screenTexts().toString(), headline in phone.screenTexts())
		phone.tap(phone.activity.getString(EventsR.string.tournament_finished_collect_jewels))
		repeat(40) { if (synchronized(GameServer) { GameServer.table("achievements").isEmpty() }) phone.waitFor(0.5) }
		val achievement = synchronized(GameServer) { GameServer.table("achievements").values.single() }
		assertEquals("tournament_leaderboard_1", achievement["name"])
		assertEquals(1, (achievement["level"] as Number).toInt())
	}
}
