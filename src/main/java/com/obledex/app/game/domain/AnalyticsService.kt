/*
 * Declares the Retrofit endpoint that posts SDK log payloads for analytics.
 */
package com.obledex.app.game.domain

import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsService {
    @POST("v1/logs/sdk")
    suspend fun sendSdkLogs(@Body payload: Payload)
}
