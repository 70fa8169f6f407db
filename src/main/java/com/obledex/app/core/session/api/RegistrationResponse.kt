/*
 * Holds the user id, nickname and first name returned after registration.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegistrationResponse(
    val userId: String,
    val nickname: String,
    val firstName: String
)
