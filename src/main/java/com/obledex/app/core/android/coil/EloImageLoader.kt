/*
 * Builds one Coil ImageLoader at construction, with disk caching on and debug logging on the Dev
 * flavor, and installs it as Coil's process-wide loader. load enqueues requests on it; the clear
 * overloads cancel whatever request is bound to each view.
 */
package com.obledex.app.core.android.coil

import android.content.Context
import android.view.View

import coil.Coil
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.Disposable
import coil.request.ImageRequest
import coil.util.CoilUtils
import coil.util.DebugLogger

import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.logging.EloLogger

class EloImageLoader(
  val context: Context,
  private val buildConfig: EloBuildConfig,
) {
  private val logger = EloLogger()
  private var theImageLoader: ImageLoader

  private val imageLoader: ImageLoader
  init {
    val builder = ImageLoader.Builder(context)
    if (buildConfig.flavor == BuildFlavor.Dev) {
      builder.logger(DebugLogger())
    }

    val newImageLoader = builder.diskCachePolicy(CachePolicy.ENABLED)
      .build()

    // This replaces Coil's global loader, so building a second instance swaps out the first one's
    // loader for all Coil calls.
    Coil.setImageLoader(newImageLoader)
    theImageLoader = newImageLoader
    imageLoader = newImageLoader
  }



  /**
   * The context argument, not the class field, builds the request; the builder lambda runs after
   * data is set, so it can override it.
   */
  fun load(context: Context, data: Any?, builder: ImageRequest.Builder.() -> Unit = {}): Disposable {
    val request = ImageRequest.Builder(context)
      .data(data)
      .apply(builder)
      .build()

    return imageLoader.enqueue(request)
  }

  /**
   * Both overloads funnel into the Sequence version.
   */
  fun clear(vararg views: View) = clear(views.asSequence())

  fun clear(views: Collection<View>) = clear(views.asSequence())

  fun clear(views: Sequence<View>) {
    for (it in views) {
      CoilUtils.dispose(it)
    }
  }

}
