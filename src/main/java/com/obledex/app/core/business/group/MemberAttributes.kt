/*
 * Optional per-member extras: inviter, mute end date and game id, all nullable with null defaults.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class MemberAttributes(
    val invitedByUser: String? = null,
    val muteTillDate: Date? = null,
    val gameId: String? = null
)
