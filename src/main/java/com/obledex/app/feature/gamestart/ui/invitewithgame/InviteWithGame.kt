/*
 * Renders the invite-with-game screen by resolving an InviteWithGameViewModel, collecting its
 * state and choosing the loaded, error or loading content from it. The loaded content is a lazy
 * list with a game header and a start button, and user input goes back to the model as events
 * instead of changing the state here. A language pick sends ChangeLanguage, and a button tap sends
 * CreateMatch.
 */
package com.obledex.app.feature.gamestart.ui.invitewithgame

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.common.GameStartButton
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfileActionDescription
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfileHeader
import org.koin.core.context.GlobalContext

@Composable
internal fun InviteWithGame() {
    // Takes the view model from the composition local, or else from the current navigation screen
    val parameters = emptyArray<Any?>()
    // The navigation is fetched from the Koin global context and is used for the fallback lookup
    // and for the screen name in the failure message.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    val model = remember(parameters) {
        val viewModel = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields a view model, this throws IllegalArgumentException, and the
        // message names the current screen, or shows null when there is none.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Any view model that is not an InviteWithGameViewModel must be a NavigationViewModel,
        // otherwise the cast throws ClassCastException. The child is then requested by class with
        // the empty parameters spread as varargs.
        if (viewModel is InviteWithGameViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(InviteWithGameViewModel::class, *parameters)
        }
    }
    // Each new state emitted by the model recomposes this function, so the when below re-selects
    // the content.
    val state by model.state.collectAsState()

    // The state is copied into a local so that the smart cast to Loaded holds when it is passed
    // on.
    when (val stateValue = state) {
        is InviteWithGameViewModel.State.Loaded -> Loaded(model, stateValue)
        InviteWithGameViewModel.State.Error -> DefaultErrorState(modifier = Modifier.fillMaxSize())
        InviteWithGameViewModel.State.Loading -> Loading()
    }
}

@Composable
private fun Loaded(model: InviteWithGameViewModel, loadedState: InviteWithGameViewModel.State.Loaded) {
    // The bottom content padding keeps the last item clear of the list's lower edge by 20dp.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 20.dp),
    ) {
        // The fixed keys "header" and "button" keep each item's identity stable across
        // recompositions.
        item(key = "header") {
            // The header shows the language held in the state, so a language change only takes
            // effect once the model emits a new Loaded state.
            GameProfileHeader(
                actor = loadedState.actor,
                gamePackage = loadedState.gamePackage,
                language = loadedState.contentLanguage,
                bookmark = loadedState.bookmark,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                false,
                onChangeLanguage = { model.handleEvent(InviteWithGameViewModel.Event.ChangeLanguage(it)) },
            )
        }
        item(key = "button") {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(modifier = Modifier.height(20.dp))

                // The button is enabled only while isButtonEnabled, and the spinner shows while a
                // match is being created.
                GameStartButton(
                    text = stringResource(R.string.select_player_suggest_game),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 45.dp),
                    enabled = loadedState.isButtonEnabled,
                    price = loadedState.price,
                    spinning = loadedState.creatingMatch,
                    onClick = {
                        model.handleEvent(InviteWithGameViewModel.Event.CreateMatch)
                    },
                    badge = loadedState.badge,
                )

                // The invitation headline and subline appear under the button in the same centred
                // column.
                GameProfileActionDescription(
                    headline = R.string.game_profile_invitation_description_headline,
                    subline = R.string.game_profile_invitation_description_subline,
                )
            }
        }
    }
}
