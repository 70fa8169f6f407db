/*
 * Shows the group-update screen: it finds an UpdateGroupBloc, collects its state and picks a
 * dialog for each state. The name and description states share ChangeGroupNameOrDescription, each
 * with its own headline, hint and validator. The leave, delete, disable-link and reset-link states
 * go to a three-argument UpdateGroup that gets the state, its busy flag and the event callback.
 * User actions return to the bloc as events through its add method, and each new state recomposes
 * the screen.
 */
package com.obledex.app.feature.groups.ui.update.ui

import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.textinput.MatchAllInputValidator
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.update.bloc.UpdateGroupBloc
import com.obledex.app.feature.groups.ui.update.bloc.UpdateGroupEvent
import com.obledex.app.feature.groups.ui.update.bloc.UpdateGroupState
import org.koin.core.context.GlobalContext

@Composable
fun UpdateGroup() {
    // Passed through as the extra arguments to getViewModel, with none given here.
    val parameters = emptyArray<Any?>()
    // Navigation comes from Koin's global container, not from the composition.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Take the bloc from the provided view model, or from the current screen's navigation view model
    val bloc = remember(parameters) {
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // When neither source gives a view model, this throws IllegalArgumentException naming the
        // current screen.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Any view model that is not the bloc itself must be a NavigationViewModel, or the cast
        // below throws ClassCastException.
        if (viewModel is UpdateGroupBloc) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(UpdateGroupBloc::class, *parameters)
        }
    }
    // Starting from currentState lets the first frame render the bloc's present state before any
    // new emission arrives.
    val state = bloc.collectAsState(bloc.currentState).value
    // The bound reference is kept per bloc, so the dialogs get the same callback across
    // recompositions.
    val onEvent = remember(bloc) { bloc::add }

    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        when (val currentState = state) {
            is UpdateGroupState.ChangeName -> {
                val validator = remember {
                    // Built with 3 and 30, where the description validator uses 0 and 500.
                    MatchAllInputValidator(3, 30)
                }
                val headline = stringResource(R.string.update_group_change_name_headline)
                val hint = stringResource(R.string.update_group_change_name_hint)
                // Dismissing the dialog sends the same Cancel event as an explicit cancel.
                val onCancel = remember(onEvent) { { onEvent(UpdateGroupEvent.Cancel) } }

                ChangeGroupNameOrDescription(
                    headline,
                    hint,
                    currentState.currentName,
                    currentState.isBusy,
                    validator,
                    onDismissRequest = onCancel,
                    onEvent = onEvent,
                )
            }

            is UpdateGroupState.ChangeDescription -> {
                val validator = remember {
                    MatchAllInputValidator(0, 500)
                }
                val headline = stringResource(R.string.update_group_change_description_headline)
                val hint = stringResource(R.string.update_group_change_description_hint)
                val onCancel = remember(onEvent) { { onEvent(UpdateGroupEvent.Cancel) } }

                ChangeGroupNameOrDescription(
                    headline,
                    hint,
                    currentState.currentDescription,
                    currentState.isBusy,
                    validator,
                    5,
                    onCancel,
                    onEvent,
                )
            }

            is UpdateGroupState.LeaveGroup -> UpdateGroup(currentState, currentState.isBusy, onEvent)
            is UpdateGroupState.DeleteGroup -> UpdateGroup(currentState, currentState.isBusy, onEvent)
            is UpdateGroupState.DisableInvitationLink -> UpdateGroup(currentState, currentState.isBusy, onEvent)
            is UpdateGroupState.ResetInvitationLink -> UpdateGroup(currentState, currentState.isBusy, onEvent)
        }
    }
}
