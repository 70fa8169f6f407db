/*
 * Describes the JSON bodies for the session login endpoint: a LoginUserRequest carries one
 * Credentials implementation plus locale and client, and SessionService posts it and returns the
 * session data together with the user.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.business.user.User
import com.squareup.moshi.JsonClass
import java.util.Date
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

sealed class EloSessionApi {

    @JsonClass(generateAdapter = true)
    internal data class LoginUserRequest(
        val credentials: Credentials,
        val locale: String,
        val client: String,
        val deviceId: String? = null
    )

    @JsonClass(generateAdapter = true)
    internal data class LoginUserResponse(
        val session: SessionData,
        val user: User
    )

    /**
     * Each implementation gives type a default value, so the serialized body names which kind of
     * credential it holds.
     */
    internal interface Credentials {
        val type: String
    }

    /**
     * userId and nickname both default to null, so a caller can set whichever identifier it has.
     */
    @JsonClass(generateAdapter = true)
    internal data class PasswordCredentials(
        val userId: String? = null,
        val nickname: String? = null,
        val password: String,
        override val type: String = "Password"
    ) : Credentials

    @JsonClass(generateAdapter = true)
    internal data class FacebookCredentials(
        val token: String,
        override val type: String = "FacebookLogin"
    ) : Credentials

    @JsonClass(generateAdapter = true)
    internal data class SessionData(
        val userId: String,
        val sessionId: String,
        val ttl: Long,
        val creationDate: Date
    )

    internal interface SessionService {
        @POST("/v1/sessions")
        suspend fun login(@Body request: LoginUserRequest): Response<LoginUserResponse>
    }

}
