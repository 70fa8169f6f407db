/*
 * Holds a registration request body whose type defaults to Facebook.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.session.api.RegistrationType
import com.squareup.moshi.JsonClass

/**
 * firstName defaults to the nickname value when the caller omits it.
 */
@JsonClass(generateAdapter = true)
data class RegisterFacebookUserRequest(
    override val type: RegistrationType = RegistrationType.Facebook,
    val nickname: String,
    val firstName: String = nickname,
    val token: String,
    val avatarURL: String?,
    override val locale: String,
    override val client: String,
    override val deviceId: String?
) : RegisterUserRequest
