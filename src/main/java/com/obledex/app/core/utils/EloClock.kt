/*
 * Supplies the current time through a replaceable Provider, and every other member derives from
 * currentTimeMillis. Because the field is Volatile, a provider set on one thread is seen by the
 * others.
 */
package com.obledex.app.core.utils

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

object EloClock {
    @Volatile
    var provider: Provider = object : Provider {
        override fun currentTimeMillis(): Long = System.currentTimeMillis()
    }

    fun currentTimeMillis(): Long = provider.currentTimeMillis()
    fun now(): ZonedDateTime = currentTimeMillis().toZonedDateTime()
    fun now(zone: ZoneId): ZonedDateTime = currentTimeMillis().toZonedDateTime(zone)

    /**
     * The system zone's current UTC offset in whole minutes, e.g. +05:30 gives 330.
     */
    val timezoneOffset: Int get() = now().offset.totalSeconds / 60

    interface Provider {
        fun currentTimeMillis(): Long
    }
}
