/*
 * Holds the body returned by user registration; only userId must be present.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterUserResponse(
    val userId: String,
    val nickname: String?,
    val oldNickname: String?,
    val source: String?
)
