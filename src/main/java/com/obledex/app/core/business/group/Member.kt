/*
 * Holds one group member, with a mute check against the optional mute end date in its attributes.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Member(
    val userId: String,
    val entryDate: Date? = null,
    val role: MemberRole = MemberRole.Member,
    val attributes: MemberAttributes? = null
) {
    val invitedByUser get() = this.attributes?.invitedByUser

    fun isMuted(now: Long): Boolean {
        val muteTillTime = attributes?.muteTillDate?.time ?: 0L
        // Inclusive: a `now` equal to the end time still counts as muted, and a missing date gives
        // 0, so only `now <= 0` is then muted.
        return now <= muteTillTime
    }
}
