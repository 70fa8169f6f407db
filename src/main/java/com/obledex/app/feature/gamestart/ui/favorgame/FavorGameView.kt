/*
 * Renders the screen for changing a favorite game: it resolves a FavorGameViewModel, collects its
 * state flow and shows a loading, error or loaded layout. The loaded layout is a lazy list with a
 * header item and a button item. Pressing the button sends ChangeFavoriteGame to the view model,
 * and later states drive the button's spinner, enabled flag and cost.
 */
package com.obledex.app.feature.gamestart.ui.favorgame

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.favorgame.FavorGameViewModel.Event.ChangeFavoriteGame
import com.obledex.app.feature.gamestart.ui.favorgame.FavorGameViewModel.State
import com.obledex.app.feature.gamestart.ui.favorgame.FavorGameViewModel.State.Loaded
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfileActionDescription
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfileHeader

import org.koin.core.context.GlobalContext

@Composable
fun FavorGame() {
    // Holds no entries; it is both the remember key and the argument list spread into
    // getViewModel.
    val parameters = arrayOf<Any?>()
    // The navigation object comes from Koin's root scope, so it must be registered there before
    // this composable runs.
    val koin = GlobalContext.get().scopeRegistry.rootScope
    val navigation = koin.get<EloNavigation>()
    val viewModel = LocalViewModel.current

    // Resolution order is LocalViewModel first, then the current screen's view model, else an
    // IllegalArgumentException naming the screen. A FavorGameViewModel is used as is; any other
    // value is cast to NavigationViewModel and asked for a FavorGameViewModel, and the final cast
    // fails if it returns another type.
    val viewModelImpl = remember(parameters) {
        (viewModel
            ?: (navigation.navigatorController.state.value as NavigatorState).currentScreen?.viewModel
            ?: throw IllegalArgumentException("no view model associated with screen ${(navigation.navigatorController.state.value as NavigatorState).currentScreen?.name}"))
            .let { if (it is FavorGameViewModel) it else (it as NavigationViewModel).getViewModel(FavorGameViewModel::class, *parameters) }
    } as FavorGameViewModel
    // collectAsState recomposes this function on each emission, and the current value picks the
    // branch below.
    val state = viewModelImpl.state.collectAsState().value
    // Loading and Error are single objects matched by equality, while Loaded carries data and is
    // matched by type.
    when (state) {
        State.Loading -> Loading()
        State.Error -> DefaultErrorState(modifier = Modifier.fillMaxSize())
        is Loaded -> FavorGameLoaded(viewModelImpl, state)
    }
}

@Composable
private fun FavorGameLoaded(viewModel: FavorGameViewModel, state: Loaded) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 20.dp),
    ) {
        // Fixed keys keep the header and button items stable across recompositions.
        item(key = "header") {
            // No language is passed, and isChangeFavoriteGame switches the header to its
            // favorite-game variant.
            GameProfileHeader(
                actor = state.actor,
                gamePackage = state.gamePackage,
                language = null,
                bookmark = state.bookmark,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                isChangeFavoriteGame = true,
            )
        }

        item(key = "button") {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val buttonText = stringResource(R.string.select_player_set_favorite_game)
                val cost = state.cost
                // The onClick lambda is remembered per view model, so recompositions reuse the
                // same instance; the spinner shows while state.changingFavoriteGame is true.
                ButtonWithCost(
                    text = {
                        Text(
                            text = buttonText,
                            textAlign = TextAlign.Center
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp),
                    spinning = state.changingFavoriteGame,
                    enabled = state.enabled,
                    cost = cost,
                    onClick = remember(viewModel) { { viewModel.handleEvent(ChangeFavoriteGame) } }
                )

                // Explanatory headline and subline sit under the button inside the same centered
                // column.
                GameProfileActionDescription(
                    headline = R.string.game_profile_change_favorite_description_headline,
                    subline = R.string.game_profile_change_favorite_description_subline,
                )
            }
        }
    }
}
