/*
 * Sends bug reports over HTTP with one Retrofit client per instance, built from the analytics base
 * URL, the shared OkHttpClient and a JsonUtils body converter.
 */
package com.obledex.app.feature.bugreport.data.datasource

import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.utils.JsonUtilsConverterFactory
import com.obledex.app.core.utils.retrofitBaseUrl
import com.obledex.app.feature.bugreport.data.entities.RemoteBugreportEntity
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal class RemoteBugreportDataSource(
  jsonUtils: JsonUtils,
  okHttpClient: OkHttpClient,
  eloUrls: EloUrls,
) {
  private val service: AnalyticsService =
    Retrofit.Builder()
      .baseUrl(eloUrls.analyticsService.retrofitBaseUrl)
      .client(okHttpClient)
      .addConverterFactory(
        JsonUtilsConverterFactory(jsonUtils),
      )
      .build()
      .create(AnalyticsService::class.java)

  /**
   * Errors from the call are not caught here and reach the caller.
   */
  suspend fun post(entity: RemoteBugreportEntity) {
    service.sendBugreport(entity)
  }
}
