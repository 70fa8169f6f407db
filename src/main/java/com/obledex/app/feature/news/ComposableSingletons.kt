/*
 * Holds two parameterless composable lambdas, one showing News and one showing NewsCustomCard. As
 * object properties, each is created once and the same instance is reused, visible only inside
 * this module.
 */
package com.obledex.app.feature.news

import androidx.compose.runtime.Composable

import com.obledex.app.feature.news.customcard.ui.NewsCustomCard
import com.obledex.app.feature.news.screen.ui.News

// Composable lambdas shared by the news feature module
object ComposableSingletonsNewsFeatureModuleKt {

	internal val `lambda$1762857874`: @Composable () -> Unit = { News() }

	internal val `lambda$314851027`: @Composable () -> Unit = { NewsCustomCard() }
}
