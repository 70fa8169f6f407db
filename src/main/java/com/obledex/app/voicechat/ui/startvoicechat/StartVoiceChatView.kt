/*
 * Renders the start-voice-chat dialog body by finding a StartVoiceChatViewModel, collecting its
 * state and showing one of four screens for it. The view model comes from LocalViewModel or the
 * current navigator screen. If that view model is already the right type it is used directly;
 * otherwise a NavigationViewModel is asked for one. Every screen gets the view model's add
 * function as its event callback, and all of them are wrapped in ProvideOnlineStatus.
 */
package com.obledex.app.voicechat.ui.startvoicechat

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import org.koin.core.context.GlobalContext

@Composable
fun StartVoiceChat() {
    // Serves as the remember key and as the extra arguments to getViewModel; because it is empty,
    // no arguments are passed on.
    val parameters = emptyArray<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Uses the locally provided view model, falling back to the one of the current screen
    val viewModel = remember(parameters) {
        val screenViewModel = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException with the current screen's name when neither source
        // supplies a view model.
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // If a screen view model is neither this type nor a NavigationViewModel, the cast below
        // throws ClassCastException.
        if (screenViewModel is StartVoiceChatViewModel) {
            screenViewModel
        } else {
            (screenViewModel as NavigationViewModel)
                .getViewModel(StartVoiceChatViewModel::class, *parameters)
        }
    }
    // currentState is used until the flow emits, so the first composition already has a state to
    // render.
    val state = viewModel.collectAsState(viewModel.currentState).value
    // Keyed on the view model, so the callback's identity changes only when the view model
    // changes.
    val onEvent = remember(viewModel) { viewModel::add }

    ProvideOnlineStatus {
        when (state) {
            StartVoiceChatViewModel.State.Loading -> {
                Loading(modifier = Modifier.defaultMinSize(minHeight = 200.dp))
            }

            is StartVoiceChatViewModel.State.ActorNotEloPlus -> {
                ActorNotEloPlus(onEvent)

            }

            is StartVoiceChatViewModel.State.Error -> {
                StartVoiceChatError(
                    missingPermission = state.missingPermission,
                    onEvent = onEvent,
                )
            }

            is StartVoiceChatViewModel.State.JoinChannel -> {
                JoinChannel(
                    actorUser = state.actorUser,
                    users = state.users,
                    voiceChat = state.voiceChat,
                    matchInput = state.matchInput,
                    onEvent = onEvent,
                    busy = state.busy,
                    switchChannel = state.switchChannel
                )

            }
        }
    }
}
