/*
 * Turns a Create event into a flow of states: it marks creation as busy, creates a group in the
 * actor user's default language, sets its flags, then opens the group's chat screen. On any thrown
 * error it clears the busy flag and shows an error dialog. Events other than Create produce no
 * states.
 */
package com.obledex.app.feature.groups.ui.create.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.group.GroupFlagOperator
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class CreateGroupBloc(
    private val destination: NavigationDestination,
    private val application: EloApplication,
) : Bloc<CreateGroupState, CreateGroupEvent>(initialState = CreateGroupState()), ScreenViewModel {
    init {
        start()
    }

    override fun mapEventToState(event: CreateGroupEvent): Flow<CreateGroupState> {
        when (event) {
            is CreateGroupEvent.Create -> {
                return flow {
                    // A Create that arrives while another is in progress ends this flow without
                    // emitting, so repeated taps are dropped.
                    if (currentState.isCreating) return@flow
                    emit(currentState.copy(isCreating = true))
                    try {
                        val locale = application.actorManager.actorUser().defaultLanguage
                        // The name is trimmed first, so "  Team " is stored as "Team".
                        val group = application.groupManager.createGroup(name = event.name.trim(), type = GroupType.Private, language = locale)
                        // A failure here is caught by the same catch block as a failure to create
                        // the group.
                        application.groupManager.updateGroupFlags(groupKey = group.key, flags = 1, operator = GroupFlagOperator.Set)
                        // Navigation is launched on the application's scope, so it runs separately
                        // from the collection of this flow.
                        application.coroutineScope.launch {
                            application.navigator.navigate(screenName = ScreenName.GroupChat, args = group)
                        }
                    } catch (error: Throwable) {
                        // Clearing the flag lets the user try again.
                        emit(currentState.copy(isCreating = false))
                        application.dialogManager.showError(error = error)
                    }
                }
            }
            else -> return emptyFlow()
        }
    }
}
