package com.obledex.app.feature.accounttransfer.domain.usecases

import org.threeten.bp.ZonedDateTime

// Keeps the date and wall-clock fields but places them in the system's current zone.
internal fun ZonedDateTime.toLocalUTC(): ZonedDateTime {
    // Day is reset to 1 before the month changes, so withMonth never clamps the current day.
    return ZonedDateTime.now().withYear(year).withDayOfMonth(1).withMonth(monthValue)
        .withDayOfMonth(dayOfMonth).withHour(hour).withMinute(minute).withSecond(second)
}
