/*
 * Asks the mail service to send a new password to an email address, using a Retrofit client built
 * on the given OkHttp client and the mail service base URL.
 */
package com.obledex.app.feature.signup.domain.usecase

import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.utils.retrofitBaseUrl

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.create

class ResetPasswordUseCase(
    private val eloUrls: EloUrls,
    private val okHttpClient: OkHttpClient,
) {

    suspend operator fun invoke(emailAddress: String) {
        // Leading and trailing whitespace is stripped before sending, and errors from the call
        // reach the caller.
        mailService.requestNewPassword(emailAddress.trim())
    }

    private val mailService: MailService = Retrofit.Builder()
        .baseUrl(eloUrls.mailService.retrofitBaseUrl)
        .client(okHttpClient)
        .build()
        .create()
}
