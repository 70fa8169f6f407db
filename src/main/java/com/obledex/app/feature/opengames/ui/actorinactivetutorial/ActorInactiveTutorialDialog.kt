/*
 * Renders a tutorial explaining that the other player is inactive, and forwards the confirm click
 * to a view model. The public composable finds its ActorInactiveTutorialViewModel, collects its
 * state and passes the player data and a click callback to the internal stateless overload. That
 * overload picks random-player or named-player texts from the player's type and lays out an image,
 * headline, body text and button.
 */
package com.obledex.app.feature.opengames.ui.actorinactivetutorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.opengames.R
import com.obledex.app.feature.opengames.model.OpenGameItem
import com.obledex.app.ui.foundation.R as UiR
import org.koin.core.context.GlobalContext

@Composable
fun ActorInactiveTutorial() {
    // The empty array is used as the remember key and is spread into getViewModel, so the view
    // model is created with no extra arguments.
    val parameters = emptyArray<Any>()
    // The navigation object comes from Koin's global context, not from composition locals.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Uses the provided view model, falling back to the one owned by the current screen.
    val viewModel: ActorInactiveTutorialViewModel = remember(parameters) {
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither the local view model nor the current screen's view model exists, this throws
        // IllegalArgumentException naming the current screen.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Any owner that is not the tutorial view model is cast to NavigationViewModel and asked
        // for a child of the tutorial type, so any other owner type throws ClassCastException.
        if (owner is ActorInactiveTutorialViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(ActorInactiveTutorialViewModel::class, *parameters)
        }
    }
    // Passing currentState as the initial value gives the first frame real data before any
    // emission arrives.
    val state by viewModel.collectAsState(viewModel.currentState)
    // Remembering the method reference per view model keeps the click lambda below stable across
    // recompositions.
    val onEvent = remember(viewModel) { viewModel::add }

    ActorInactiveTutorial(
        playerData = state.playerData,
        onClick = remember(onEvent) { { onEvent(ActorInactiveTutorialViewModel.Event.OnClick) } },
    )
}

@Composable
internal fun ActorInactiveTutorial(
    playerData: OpenGameItem.PlayerData?,
    onClick: () -> Unit,
) {
    // A null playerData or null player compares unequal to Random, so the named-player texts are
    // shown.
    val isRandomPlayer = playerData?.player?.type == PlayerType.Random
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.padding(bottom = 20.dp),
    ) {
        EloImage(
            data = EloEmptyStateUris.turnbased,
            modifier = Modifier
                .fillMaxWidth()
                .height(128.dp)
                .padding(start = 15.dp, top = 20.dp, end = 15.dp),
        )
        Text(
            text = stringResource(if (isRandomPlayer) R.string.open_games_actor_inactive_tutorial_headline_random else R.string.open_games_actor_inactive_tutorial_headline),
            style = EloTheme.typography.subtitle1,
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
        )
        // In the named case the player's name fills the string's format argument; a null
        // playerData gives an empty string instead.
        Text(
            text = if (isRandomPlayer) stringResource(R.string.open_games_actor_inactive_tutorial_content_random) else stringResource(
                R.string.open_games_actor_inactive_tutorial_content,
                playerData?.name ?: ""
            ),
            style = EloTheme.typography.body2,
            modifier = Modifier.padding(start = 15.dp, top = 15.dp, end = 15.dp),
            color = EloTheme.colors.contentColor,
        )
        // The button only reports the click through onClick and does not dismiss anything itself.
        EloButton(
            text = stringResource(UiR.string.button_label_got_it),
            onClick = onClick,
            modifier = Modifier.padding(top = 24.dp),
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ActorInactiveTutorialPreview() {
}
