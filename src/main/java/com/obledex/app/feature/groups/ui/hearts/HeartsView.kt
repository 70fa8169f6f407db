/*
 * Shows the hearts screen: it finds a HeartsViewModel, collects its state, and draws a headline
 * above either a loading indicator or a lazy list. The view model comes from LocalViewModel when
 * one is provided. Otherwise it comes from the current screen of the navigation controller, which
 * is fetched from the Koin root scope. The loaded list has a header with the heart count and info
 * texts, then news entries when there are any.
 */
package com.obledex.app.feature.groups.ui.hearts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.heartcounter.VerticalHeartCounter
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.news.ui.NewsItem

import org.koin.core.context.GlobalContext

@Composable
fun Hearts() {
    // The array is the remember key and is also spread into getViewModel as its extra arguments,
    // of which there are none.
    val parameters = emptyArray<Any?>()
    // This is resolved on every composition, though it is only used when LocalViewModel is null.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    val viewModel = remember(parameters) {
        // Use the provided view model, otherwise the one attached to the current screen
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither source yields a
        // view model.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A HeartsViewModel owner is used directly. Any other owner is cast to
        // NavigationViewModel, so an owner of another type throws ClassCastException here.
        if (owner is HeartsViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(HeartsViewModel::class, *parameters)
        }
    }
    // currentState is the initial value, so the first frame shows the present state without
    // waiting for an emission. Reading value recomposes on each new state.
    val state = viewModel.collectAsState(viewModel.currentState).value
    // Texts and icons below use the theme content color unless they set their own.
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val typography = EloTheme.typography
            Text(
                text = stringResource(R.string.hearts_headline),
                modifier = Modifier.padding(top = 30.dp),
                style = typography.subtitle1,
            )
            // Loading is matched as an object by equality, while Loaded is matched by type so that
            // its heartCount and news can be read.
            when (state) {
                HeartsViewModel.State.Loading -> Loading()
                is HeartsViewModel.State.Loaded -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 30.dp, bottom = 20.dp)
                ) {
                    // A fixed key keeps the header's identity stable as the news entries change.
                    item(key = "header") {
                        Column(
                            modifier = Modifier.padding(bottom = 20.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The counter appears only for a positive count. For example, 3 shows
                            // the counter with the subline 20dp to its right, while 0 or less
                            // shows the subline alone with 30dp side padding.
                            if (state.heartCount > 0) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = 45.dp, end = 45.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Bottom
                                ) {
                                    VerticalHeartCounter(state.heartCount)
                                    Text(
                                        text = stringResource(R.string.hearts_subline),
                                        modifier = Modifier.padding(start = 20.dp),
                                        style = typography.body2
                                    )
                                }
                            } else {
                                Text(
                                    text = stringResource(R.string.hearts_subline),
                                    modifier = Modifier.padding(start = 30.dp, end = 30.dp),
                                    style = typography.body2
                                )
                            }
                            // The info text is shown in both branches.
                            Text(
                                text = stringResource(R.string.hearts_info_text),
                                modifier = Modifier.padding(start = 30.dp, end = 30.dp, top = 20.dp),
                                style = typography.body2
                            )
                        }
                    }
                    // The divider is added only with news, so an empty list ends right after the
                    // header.
                    if (state.news.isNotEmpty()) {
                        item(key = "news_divider") { EloDivider() }
                        for (newsItem in state.news) {
                            // These items have no key, so they are identified by position.
                            item {
                                // The tag filter returns false for "charity" in any letter case,
                                // for example "Charity", and true for every other tag.
                                NewsItem(newsItem, tagFilter = { tag ->
                                    !tag.equals("charity", true)
                                })
                            }
                        }
                    }
                }
            }
        }
    }
}
