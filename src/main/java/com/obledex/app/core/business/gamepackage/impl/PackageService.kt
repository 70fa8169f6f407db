/*
 * Retrofit API for game packages, with a suspending GET that returns the IndexGamePackage list at
 * the given index path and a streamed GET of assets/{id}/{version}/{name} returned as an
 * unexecuted Call.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.business.gamepackage.api.IndexGamePackage
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming

interface PackageService {
    @GET("{index}")
    suspend fun catalogue(@Path("index") index: String): List<IndexGamePackage>

    @GET("assets/{id}/{version}/{name}")
    @Streaming
    fun download(
        @Path("id") id: String,
        @Path("version") version: String,
        @Path("name") name: String
    ): Call<ResponseBody>
}
