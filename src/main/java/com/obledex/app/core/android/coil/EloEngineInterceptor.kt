/*
 * Passes each image request straight down the chain while theImageLoader is null; once it is set,
 * every intercept call throws NotImplementedError.
 */
package com.obledex.app.core.android.coil

import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ImageResult

class EloEngineInterceptor : Interceptor {
  var theImageLoader: ImageLoader? = null

  override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
    if (theImageLoader != null) {
      throw NotImplementedError()
    }

    return chain.proceed(chain.request)
  }
}
