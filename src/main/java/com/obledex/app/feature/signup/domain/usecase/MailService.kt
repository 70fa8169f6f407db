/*
 * Retrofit endpoint that POSTs a new-password request with the email passed as a query parameter.
 */
package com.obledex.app.feature.signup.domain.usecase

import retrofit2.http.POST
import retrofit2.http.Query

internal interface MailService {

    @POST("requestNewPassword")
    suspend fun requestNewPassword(
        @Query("email") email: String,
    )
}
