/*
 * Retrofit API that posts a registration request and returns the raw HTTP response.
 */
package com.obledex.app.core.session.impl

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface RegistrationService {
    @POST("/v1/users")
    suspend fun register(@Body request: RegisterUserRequest): Response<RegisterUserResponse>
}
