/*
 * Events for the group-update bloc: a suspend callback that maps the current state to a new one,
 * saving a name, and confirm or cancel.
 */
package com.obledex.app.feature.groups.ui.update.bloc

import com.obledex.app.core.bloc.UpdateStateEvent

sealed class UpdateGroupEvent {
    data class UpdateState(override val callback: suspend (UpdateGroupState) -> UpdateGroupState?) :
        UpdateGroupEvent(), UpdateStateEvent<UpdateGroupState>

    data class Save(val name: String) : UpdateGroupEvent()
    object Ok : UpdateGroupEvent()
    object Cancel : UpdateGroupEvent()
}
