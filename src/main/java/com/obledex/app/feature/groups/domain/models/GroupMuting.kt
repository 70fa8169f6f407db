/*
 * Models three mute levels for a group member and converts between a level and a mute-until date.
 * toDate turns a level into an end date, and valueOf reads a member's muteTillDate back, giving
 * UntilEndOfDay for a date on today and Forever for any other.
 */
package com.obledex.app.feature.groups.domain.models

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.toZonedDateTime
import java.util.Date

sealed class GroupMuting {

    object None : GroupMuting()
    object UntilEndOfDay : GroupMuting()
    object Forever : GroupMuting()

    fun toDate() = when (this) {
        None -> null
        UntilEndOfDay -> {
            // Last millisecond of the current day: 23:59:59 plus 999 ms, since toEpochSecond drops
            // sub-second parts.
            Date(
                EloClock.currentTimeMillis().toZonedDateTime()
                    .withHour(23)
                    .withMinute(59)
                    .withSecond(59)
                    .run { toEpochSecond() * 1000 + 999 }
            )
        }
        Forever -> {
            // Current time of day moved to year 2099, with the same 999 ms added.
            Date(
                EloClock.currentTimeMillis().toZonedDateTime()
                    .withYear(2099)
                    .run { toEpochSecond() * 1000 + 999 }
            )
        }
    }

    companion object {

        fun valueOf(member: Member) = member
            .attributes
            ?.muteTillDate
            ?.let { it.toZonedDateTime() }
            ?.let { date ->
                val today = EloClock.currentTimeMillis().toZonedDateTime()
                // Any date not on today, including a past one, reads as Forever.
                if (date.isToday(today)) UntilEndOfDay else Forever
            }
            ?: None

        /**
         * No matching member, or a member with no muteTillDate, gives None.
         */
        fun valueOf(group: Group, userId: String) = group.members
            .firstOrNull { it.userId == userId }
            ?.let { valueOf(it) }
            ?: None
    }

}
