/*
 * Request body for registering with a password; type defaults to Password and firstName defaults
 * to the given nickname when either is left out.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.session.api.RegistrationType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterPasswordRequest(
   override val type:RegistrationType = RegistrationType.Password,
    val nickname: String,
    val firstName: String = nickname,
    val password: String,
    override val locale: String,
    override val client: String,
    override val deviceId: String?
) : RegisterUserRequest
