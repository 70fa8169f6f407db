/*
 * Builds a statistics screen as a lazy list driven by a bloc's state, with separate composable
 * lambdas for the loading, error and header rows. The bloc is resolved once, from the local view
 * model or the navigator's current screen. Its state is collected and each state is mapped to list
 * items. Clicks on statistic rows go back to the bloc as events.
 */
package com.obledex.app.feature.user.allstatistics.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.GameGenreDivider
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.gamepackage.GameGenre
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.allstatistics.bloc.AllStatisticsBloc
import com.obledex.app.feature.user.allstatistics.bloc.AllStatisticsEvent
import com.obledex.app.feature.user.allstatistics.bloc.AllStatisticsState
import org.koin.core.context.GlobalContext

internal object ComposableSingletonsAllStatisticsKt {
  /**
   * Sole item in the loading state, filling the list's available space.
   */
  internal val lambda_919310368: @Composable LazyItemScope.() -> Unit = {
    Loading(modifier = Modifier.fillMaxSize())
  }

  /**
   * Sole item in the error state; the error view is centered even though the box's default
   * alignment is TopStart.
   */
  internal val lambda_129535401: @Composable LazyItemScope.() -> Unit = {
    Box(
      modifier = Modifier.fillMaxSize(),
      contentAlignment = Alignment.TopStart
    ) content@ {
      DefaultErrorState(modifier = Modifier.align(Alignment.Center))
    }
  }

  /**
   * Header with a localized headline and subline, emitted first and only in the loaded state.
   */
  internal val lambda_1380486424: @Composable LazyItemScope.() -> Unit = {
    ListHeaderView(
      headline = stringResource(R.string.user_statistics_all_headline),
      subline = stringResource(R.string.user_statistics_all_subline),
    )
  }

  internal val lambda_986733517: @Composable () -> Unit = {
    val parameters = emptyArray<Any>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Takes the bloc from the local view model, or from the current screen's view model.
    val bloc = remember(parameters) {
      // The composition-local view model wins and the current screen's view model is the fallback;
      // remember keeps the first result while the empty parameters stay unchanged.
      val viewModel = current
        ?: navigation.navigatorController.state.value.currentScreen?.viewModel
      // Throws, naming the current screen, when neither source yields a view model.
      requireNotNull(viewModel) {
        "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
      }
      // A view model that is itself the bloc is used as is; otherwise it must be a
      // NavigationViewModel that supplies the bloc, and any other type fails the cast.
      if (viewModel is AllStatisticsBloc) {
        viewModel
      } else {
        (viewModel as NavigationViewModel).getViewModel(AllStatisticsBloc::class, *parameters)
      }
    } as AllStatisticsBloc
    val state by bloc.collectAsState(bloc.currentState)
    LazyColumn(
      modifier = Modifier.fillMaxSize(),
      contentPadding = PaddingValues(vertical = 20.dp),
      verticalArrangement = Arrangement.spacedBy(
        12.dp,
        if (state is AllStatisticsState.Loaded) Alignment.Top else Alignment.CenterVertically,
      ),
    ) builder@ {
      // Loading and error emit one item, which the arrangement centers vertically; only the loaded
      // state stacks items from the top.
      when (val value = state) {
        AllStatisticsState.Loading -> {
          item(key = "loading", content = lambda_919310368)
        }
        is AllStatisticsState.Error -> {
          item(key = "error", content = lambda_129535401)
        }
        is AllStatisticsState.Loaded -> {
          item(key = "header", content = lambda_1380486424)
          // Genres follow GameGenre.values order, not map order; a genre missing from items gets
          // neither divider nor rows.
          GameGenre.values.forEach gameGenre@ { gameGenre ->
            val stats = value.items[gameGenre] ?: return@gameGenre
            // The divider is keyed by the genre's string form, so keys stay unique while those
            // strings differ.
            item(
              key = gameGenre.toString(),
              contentType = null,
            ) listItem@ {
              GameGenreDivider(
                genre = gameGenre,
                modifier = Modifier.padding(vertical = 12.dp),
              )
            }
            // Statistic rows have no key and are tracked by position; a genre with an empty list
            // shows only its divider.
            stats.forEach stats@ { statistic ->
              item(
                key = null,
                contentType = null,
              ) listItem@ {
                // A click sends an ItemClicked event carrying this row's statistic to the bloc.
                Item(
                  statistic,
                  onClick = { bloc.add(AllStatisticsEvent.ItemClicked(statistic)) },
                )
              }
            }
          }
        }
      }
    }
  }
}
