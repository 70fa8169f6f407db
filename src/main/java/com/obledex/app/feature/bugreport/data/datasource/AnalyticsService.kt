/*
 * Retrofit endpoint that posts one bug report entity as the request body to v1/error-reports.
 */
package com.obledex.app.feature.bugreport.data.datasource

import com.obledex.app.feature.bugreport.data.entities.RemoteBugreportEntity
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsService {
  @POST("v1/error-reports")
  suspend fun sendBugreport(@Body payload: RemoteBugreportEntity)
}
