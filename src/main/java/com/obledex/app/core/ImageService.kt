/*
 * Retrofit call that POSTs image-creation data to v1/images and suspends until the created-image
 * data returns.
 */
package com.obledex.app.core

import com.obledex.app.core.session.api.RemoteImageApi
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ImageService {
    @POST("v1/images")
    suspend fun createImage(@Body payload: RemoteImageApi.CreateImageData): RemoteImageApi.ImageCreatedData
}
