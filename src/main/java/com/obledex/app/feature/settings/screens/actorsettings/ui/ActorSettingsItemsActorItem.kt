/*
 * Renders the actor row of the settings list by passing the actor from the loaded state and the
 * event callback straight to ActorItem.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState

/**
 * Needs the Loaded state, so it can only be built once actor data exists.
 */
internal class ActorSettingsItemsActorItem(
    private val state: ActorSettingsState.Loaded,
    private val onEvent: (ActorSettingsEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = ActorItem(state.actor, onEvent)
}
