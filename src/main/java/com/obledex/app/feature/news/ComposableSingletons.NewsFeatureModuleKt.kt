/*
 * Holds two composable lambdas as shared single values, one drawing the news screen and one
 * drawing the custom news card.
 */
package com.obledex.app.feature.news

import androidx.compose.runtime.Composable

import com.obledex.app.feature.news.customcard.ui.NewsCustomCard
import com.obledex.app.feature.news.screen.ui.News

/**
 * Being internal, these lambdas are visible only inside this module.
 */
internal object ComposableSingletonsNewsFeatureModuleKt {
  val `lambda-1`: @Composable () -> Unit = {
    News()
  }

  val `lambda-2`: @Composable () -> Unit = {
    NewsCustomCard()
  }
}
