/*
 * Checks a regular tournament's daily windows, when it is live, how a list of tournaments splits
 * into live, starting-soon and remaining, and the rule that unlocks tournaments. EloClock.provider
 * is one global clock: at() fixes it to a chosen instant for code that reads the current time (the
 * Tournaments grouping and its nextUpdate), and systemClock() puts the real clock back after each
 * test so no fixed instant leaks into the next. Times are built as offsets of one UTC midnight.
 * Each tournament comes from one helper, so every run allows two match starts and the actor has
 * joined.
 */
package com.obledex.app.feature.tournament

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.tournament.domain.models.RegularTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.Tournaments
import com.obledex.app.feature.tournament.domain.models.currentScheduleIndex
import com.obledex.app.feature.tournament.domain.models.isLive
import com.obledex.app.feature.tournament.domain.models.nextSchedule
import com.obledex.app.feature.tournament.domain.models.remainingMatchStartCounts
import com.obledex.app.feature.tournament.domain.usecase.TournamentsLockedUseCase
import java.lang.reflect.Proxy
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

/** A tournament's phases (its schedule's windows, live, starting soon, the rest) and when tournaments are unlocked. */
class TournamentPhasesTest {
	private val day = ZonedDateTime.of(2025, 3, 10, 0, 0, 0, 0, ZoneOffset.UTC)
	private val gamePackage = GamePackage(id = "stonerows", version = "1", language = "en", name = "Stone Rows", baseUrl = "", enName = "Stone Rows")

	/**
	 * ScheduleConfig holds start and end as milliseconds after midnight. Without it, the test at
	 * 69 shows the whole span is one window.
	 */
	private fun tournament(id: String, start: ZonedDateTime, end: ZonedDateTime, schedule: Tournament.ScheduleConfig? = null) =
		Tournament.Regular(tournamentId = id, startDate = start, endDate = end, gameId = "stonerows", scheduleConfig = schedule, matchStartsPerRun = 2, actorJoined = true)

	private fun at(now: ZonedDateTime) {
		EloClock.provider = object : EloClock.Provider {
			override fun currentTimeMillis() = now.epochMillis
		}
	}

	@After
	fun systemClock() {
		EloClock.provider = object : EloClock.Provider {
			override fun currentTimeMillis() = System.currentTimeMillis()
		}
	}

	@Test
	fun aDailyScheduleOpensAWindowEachDayAndAWindowPastMidnightEndsTheNextDay() {
		// 18 * 3_600_000 = 64,800,000 ms is 18:00 and 20 * 3_600_000 is 20:00. The span ends at
		// midnight three days on, so there are three windows; a fourth would open after the end.
		val evenings = tournament("evenings", day.withHour(18), day.plusDays(3), Tournament.ScheduleConfig(18 * 3_600_000L, 20 * 3_600_000L))
		assertEquals(listOf(day.withHour(18) to day.withHour(20), day.plusDays(1).withHour(18) to day.plusDays(1).withHour(20), day.plusDays(2).withHour(18) to day.plusDays(2).withHour(20)), evenings.schedules)
		// At 19:00 on the second day the second window, index 1, is the current one.
		assertEquals(1, evenings.currentScheduleIndex(day.plusDays(1).withHour(19)))
		assertTrue(evenings.isScheduleStarted(day.plusDays(1).withHour(19)))
		// At 21:00 that day's window has closed, so the schedule is not started although the
		// tournament still runs.
		assertFalse(evenings.isScheduleStarted(day.plusDays(1).withHour(21)))
		assertEquals(day.plusDays(2).withHour(18), evenings.nextSchedule(day.plusDays(1).withHour(21))?.first)
		// After the last window there is no next one, and the result is null rather than a window
		// past the end date.
		assertNull(evenings.nextSchedule(day.plusDays(2).withHour(21)))

		// Here the end (02:00) comes before the start (22:00), which makes each window cross
		// midnight.
		val nights = tournament("nights", day.withHour(22), day.plusDays(2), Tournament.ScheduleConfig(22 * 3_600_000L, 2 * 3_600_000L))
		assertEquals(day.plusDays(1).withHour(2), nights.schedules.first().second)
		// At 01:00 the next day, the window that opened the evening before is still current.
		assertEquals(0, nights.currentScheduleIndex(day.plusDays(1).withHour(1)))
	}

	@Test
	fun aTournamentIsLiveInItsWindowUntilTheRunsStartsAreUsed() {
		val week = tournament("week", day, day.plusDays(7))
		val noon = day.withHour(12)
		val window = week.schedules.single()
		// One of the two starts per run has been used, so the tournament is still live.
		assertTrue(week.isLive(noon, TournamentProgress("week", eligible = true, points = 0, matchStartCount = listOf(1)), window))
		// With no starts used, the remaining count is the full two per run.
		assertEquals(2, week.remainingMatchStartCounts(noon, TournamentProgress("week", eligible = true, points = 0, matchStartCount = listOf(0))))
		// Two used starts equal matchStartsPerRun, so the run is over and the tournament is not
		// live, though the window is still open.
		assertFalse(week.isLive(noon, TournamentProgress("week", eligible = true, points = 0, matchStartCount = listOf(2)), window))
		// At the end instant the tournament is not live, even with no progress at all.
		assertFalse(week.isLive(day.plusDays(7), null, window))
	}

	@Test
	fun theListPutsEachTournamentInItsPhaseAndUpdatesAtTheNextBoundary() {
		val now = day.withHour(12)
		// Tournaments reads the clock, so it must be fixed before the list is built.
		at(now)
		val running = RegularTournament(tournament("running", now.minusHours(1), now.plusHours(5)), gamePackage)
		val soon = RegularTournament(tournament("soon", now.plusMinutes(20), now.plusHours(3)), gamePackage)
		val later = RegularTournament(tournament("later", now.plusHours(2), now.plusHours(4)), gamePackage)
		val tournaments = Tournaments(emptyList(), emptyList(), 0, emptyList(), listOf(running, soon, later), 3, regularLocked = false)
		// Running began an hour ago and ends in five, so only it is live. Soon, 20 minutes out,
		// falls inside the starting-soon lead; later, 120 minutes out, does not.
		assertEquals(listOf(running), tournaments.live)
		assertEquals(listOf(soon), tournaments.startingSoon)
		assertEquals(listOf(later), tournaments.remaining)
		// "soon" starts in 20 minutes; "later" enters its 30 minutes before its start in 90
		assertEquals(20.minutes + 1.seconds, tournaments.nextUpdate)

		// When regular tournaments are locked, none is live or starting soon, and all three go to
		// remaining in their given order.
		val locked = Tournaments(emptyList(), emptyList(), 0, emptyList(), listOf(running, soon, later), 3, regularLocked = true)
		assertEquals(emptyList<RegularTournament>(), locked.live + locked.startingSoon)
		assertEquals(listOf(running, soon, later), locked.remaining)
	}

	@Test
	fun tournamentsUnlockWithTheRegularTournamentsLaneOrAPuzzleGameStatus() {
		// Both dependencies are proxies that throw on any call, so the rule must decide from the
		// user and the status map alone. A true result means locked.
		val unlocking = TournamentsLockedUseCase(unused(), unused())
		val newUser = User(userId = "u1", nickname = "newplayer")
		val status = PuzzleGameStatus("u1", "stonerows", null, emptyMap())
		// A new user with no lanes and no puzzle status stays locked.
		assertTrue(unlocking(newUser, emptyMap()))
		// A puzzle status for any game unlocks tournaments, even one with no progress in it.
		assertFalse(unlocking(newUser, mapOf("stonerows" to status)))
		val withLane = newUser.copy(settings = User.Settings(unlockedLanes = setOf(UnlockedLane.Unknown("RegularTournaments"))))
		// The RegularTournaments lane unlocks tournaments even when it is held as an Unknown lane.
		assertFalse(unlocking(withLane, emptyMap()))
		// Another lane, such as GameOfTheWeek, does not unlock them.
		assertTrue(unlocking(newUser.copy(settings = User.Settings(unlockedLanes = setOf(UnlockedLane.GameOfTheWeek))), emptyMap()))
	}

	/** An interface that the rule under test takes but doesn't call. */
	private inline fun <reified T> unused(): T =
		Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> error("${method.name} called") } as T
}
