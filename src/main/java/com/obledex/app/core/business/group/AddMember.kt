/*
 * Pairs a user id with a MemberRole, serialized by Moshi through AddMemberJsonAdapter.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddMember(
        val userId: String,
        val role: MemberRole
)
