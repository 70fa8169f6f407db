/*
 * Retrofit endpoint that fetches one package asset file, addressed by id, version and name path
 * segments.
 */
package com.obledex.app.core.business.gamepackage.data.datasource

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming

interface PackageService {
    /**
     * The body is streamed rather than buffered, so the caller must read and close it.
     */
    @Streaming
    @GET("assets/{id}/{version}/{name}")
    fun download(
            @Path("id") id: String,
            @Path("version") version: String,
            @Path("name") name: String
    ): Call<ResponseBody>
}
