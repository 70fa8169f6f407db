/*
 * Checks the ZonedDateTime helpers: epoch milliseconds, day relations across month and year ends,
 * and the yearly birthday of a date. All instants are UTC, mostly at noon.
 */
package com.obledex.app.core.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

class DateTimeUtilsTest {
	/**
	 * Noon is the default hour, so a day's date is never near a boundary unless a test sets the
	 * hour.
	 */
	private fun at(year: Int, month: Int, day: Int, hour: Int = 12, nanos: Int = 0) =
		ZonedDateTime.of(year, month, day, hour, 0, 0, nanos, ZoneOffset.UTC)

	@Test
	fun epochMillisKeepsTheMillisecondPart() {
		// 1 second plus 250,000,000 nanoseconds is 1,250 milliseconds, so the sub-second part is
		// kept rather than cut off.
		assertEquals(1_250L, ZonedDateTime.of(1970, 1, 1, 0, 0, 1, 250_000_000, ZoneOffset.UTC).epochMillis)
		assertEquals(at(2024, 3, 1).toInstant().toEpochMilli(), at(2024, 3, 1).epochMillis)
	}

	@Test
	fun dayRelationsCrossMonthAndYearEnds() {
		val now = at(2025, 1, 1)
		// Late on 31 December 2024 counts as yesterday to noon on 1 January 2025, even though the
		// year differs.
		assertTrue(at(2024, 12, 31, hour = 23).isYesterday(now))
		assertTrue(at(2025, 1, 2, hour = 0).isTomorrow(now))
		assertTrue(at(2025, 1, 1, hour = 0).isToday(now))
		assertFalse(at(2024, 12, 31).isSameYear(now))
		assertEquals(now.epochDay - 1, at(2024, 12, 31).epochDay)
	}

	@Test
	fun birthdayOfTheLeapDayFallsOnTheLastDayOfFebruary() {
		// A 29 February birth falls on 28 February in the non-leap year 2025. The expected time is
		// noon, the reference date's hour, not the birth's 7 o'clock.
		assertEquals(at(2025, 2, 28), at(2000, 2, 29, hour = 7).birthday(at(2025, 6, 15)))
		assertEquals(at(2024, 2, 29), at(2000, 2, 29, hour = 7).birthday(at(2024, 6, 15)))
	}
}
