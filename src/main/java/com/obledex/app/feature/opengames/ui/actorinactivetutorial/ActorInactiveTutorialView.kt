/*
 * Draws the ActorInactiveTutorial composable from the current State's playerData and reports each
 * click as Event.OnClick.
 */
package com.obledex.app.feature.opengames.ui.actorinactivetutorial

import android.content.Context
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.opengames.ui.actorinactivetutorial.ActorInactiveTutorialViewModel.Event
import com.obledex.app.feature.opengames.ui.actorinactivetutorial.ActorInactiveTutorialViewModel.State

class ActorInactiveTutorialView(
    context: Context,
) : AbstractBlocComposeView<State, Event>(context) {

    @Composable
    override fun Content(state: State) = EloTheme {
        // The click callback carries no data, so every click emits the same Event.OnClick.
        ActorInactiveTutorial(state.playerData) { onEvent(Event.OnClick) }
    }
}
