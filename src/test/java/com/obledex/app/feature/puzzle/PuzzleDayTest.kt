/*
 * Checks how a daily puzzle maps clock times onto runs, one run per day from its start date. It
 * checks what starting a run costs on today's, a past or a later day, and which trophy a week of
 * scores earns. It also checks when an onboarding puzzle counts as completed. The tests set the
 * default time zone to UTC before each test and restore it after, because the puzzle's days follow
 * the default zone.
 */
package com.obledex.app.feature.puzzle

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleType
import com.obledex.app.feature.puzzle.domain.models.hasPlayedToday
import com.obledex.app.feature.puzzle.domain.models.isCompleted
import com.obledex.app.feature.puzzle.domain.models.price
import com.obledex.app.feature.puzzle.domain.models.trophy
import com.obledex.app.feature.tournament.domain.models.Trophy
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

/** A daily puzzle's day: which run today is, what a start costs on which day, and the trophy of a week; when an onboarding puzzle is completed. */
class PuzzleDayTest {
	/**
	 * The zone in force before the tests, put back after each test.
	 */
	private val zone = TimeZone.getDefault()
	/**
	 * The puzzle starts at midnight UTC and lasts three days, so its runs are days 0, 1 and 2.
	 */
	private val start = ZonedDateTime.of(2025, 3, 10, 0, 0, 0, 0, ZoneOffset.UTC)
	// made after the zone is set: a daily puzzle's days are the phone's
	private val puzzle by lazy {
		// Levels 100 and 300 mark the star thresholds, and each level has its own reward. A retry
		// on today's run costs 2 jewels and a start on a past run 4.
		DailyPuzzle(
			puzzleId = "daily", type = PuzzleType.Daily, startDate = start, endDate = start.plusDays(3), gameId = "stonerows",
			levels = listOf(100, 300), levelRewards = listOf(mapOf(Asset.PuzzlePieceBlue to 1L), mapOf(Asset.PuzzlePieceSilver to 1L)),
			retryPrice = mapOf(Asset.Jewel to 2L), lateRetryPrice = mapOf(Asset.Jewel to 4L), league = DailyPuzzleLeague.Silver, runCount = 3,
		)
	}

	@Before
	fun utc() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

	@After
	fun restore() = TimeZone.setDefault(zone)

	@Test
	fun eachDayOfThePuzzleIsOneRun() {
		// One hour before the start lies before run 0, so there is no run index.
		assertNull(puzzle.runIndex(start.minusHours(1)))
		// Up to 23 hours in is still run 0.
		assertEquals(0, puzzle.runIndex(start.plusHours(23)))
		// Day 2 plus 5 hours is run 2, while displayDay for that moment is 3, so the displayed day
		// is one-based.
		assertEquals(2, puzzle.runIndex(start.plusDays(2).plusHours(5)))
		// The end date itself is outside every run, and at that instant the puzzle counts as
		// finished.
		assertNull(puzzle.runIndex(start.plusDays(3)))
		assertEquals(3, puzzle.displayDay(start.plusDays(2).plusHours(5)))
		assertTrue(puzzle.isFinished(start.plusDays(3)))
	}

	@Test
	fun todaysFirstStartIsFreeARetryOrAPastDayCostsJewelsAndALaterDayAnEloPlus() {
		// 8 hours into day 1, so today's run is index 1.
		val secondDay = start.plusDays(1).plusHours(8)
		// Run 0 was never started and run 1 once.
		val progress = PuzzleProgress("daily", startsPerRun = listOf(0, 1))
		// Run 1 already started once today, so another start costs the 2-jewel retry price.
		assertEquals(AssetPrice(Asset.Jewel, 2), puzzle.price(progress, 1, secondDay))
		// With no starts recorded, today's first start has no price.
		assertNull(puzzle.price(PuzzleProgress("daily"), 1, secondDay))
		// Run 0 is a past day, so it costs the 4-jewel late price even though it was never
		// started.
		assertEquals(AssetPrice(Asset.Jewel, 4), puzzle.price(progress, 0, secondDay))
		// Run 2 is tomorrow, and starting it costs one EloPlus instead of jewels.
		assertEquals(AssetPrice(Asset.EloPlus, 1), puzzle.price(progress, 2, secondDay))
		// Played today means today's run, index 1, has a start. A list of one entry has nothing
		// for run 1, so it gives false.
		assertTrue(puzzle.hasPlayedToday(secondDay, progress))
		assertFalse(puzzle.hasPlayedToday(secondDay, PuzzleProgress("daily", startsPerRun = listOf(1))))
	}

	@Test
	fun theWeeksTrophyIsTheBestStarThatEveryRunReached() {
		// 320 points pass the 300 level, so the star is Silver.
		assertEquals(DailyPuzzleStar.Silver, DailyPuzzleStar.valueOf(320, puzzle))
		// Only two of the three runs have points, so no trophy is given.
		assertNull(puzzle.trophy(PuzzleProgress("daily", startsPerRun = listOf(1, 1), pointsPerRun = listOf(320, 150))))
		// The weakest run, 150 points, reaches only the 100 level, so the trophy is BluePuzzle.
		// With 300 as the weakest score in the next line it becomes SilverPuzzle.
		assertEquals(Trophy.BluePuzzle, puzzle.trophy(PuzzleProgress("daily", startsPerRun = listOf(1, 1, 1), pointsPerRun = listOf(320, 150, 400))))
		assertEquals(Trophy.SilverPuzzle, puzzle.trophy(PuzzleProgress("daily", startsPerRun = listOf(1, 1, 1), pointsPerRun = listOf(320, 300, 400))))
	}

	@Test
	fun anOnboardingPuzzleOfTheLowestScoreIsCompletedOnlyWhenEachRunIsPlayedToItsTarget() {
		// A lowest-score ranking with one target of 100 over two runs.
		val onboarding = OnboardingPuzzle(
			puzzleId = "onboarding", type = PuzzleType.Onboarding, startDate = start, endDate = start.plusDays(3), gameId = "stonerows",
			rankingType = RankingType.HighscoreMin, levels = listOf(100), levelRewards = listOf(emptyMap()), runCount = 2,
		)
		// A run without points keeps the puzzle incomplete.
		assertFalse(onboarding.isCompleted(PuzzleProgress("onboarding", pointsPerRun = listOf(50, null))))
		// Both runs scored below the target of 100, 50 and 80, so the puzzle is completed.
		assertTrue(onboarding.isCompleted(PuzzleProgress("onboarding", pointsPerRun = listOf(50, 80))))
	}
}
