/*
 * Backs a removable patch-notes card that starts in Loading. On start it posts a Loaded event from
 * an IO coroutine, carrying the build's version name and the given notes text, and that event
 * becomes the Loaded state. A Consume event runs the consume callback without emitting any state.
 */
package com.obledex.app.customcard.ui.patchnotes.viewmodel

import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

internal class PatchNotesViewModel(
    private val eloConfig: EloBuildConfig,
    private val patchNotes: String,
    val consume: () -> Unit,
) : Bloc<PatchNotesViewModel.State, PatchNotesViewModel.Event>(State.Loading), CardModel {
    override val screenName: ScreenName = ScreenName.PatchNotesCustomCard
    init {
        // start() runs in init, so the load event is posted as soon as the model is built; the
        // constructor fields that onStart reads are already set at this point.
        start()
    }

    override fun onStart() {
        coroutineScope.launch(Dispatchers.IO) {
            add(Event.Loaded(eloConfig.versionName, patchNotes))
        }
    }

    override fun mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.Loaded -> flow {
                emit(State.Loaded(event.version, event.patchNotes))
            }
            is Event.Consume -> flow {
                consume()
            }

            else -> emptyFlow()
        }
    }

    override fun isRemovable(onTopCardDown: Boolean): Boolean = onTopCardDown

    sealed class State {
        object Loading : State()
        data class Loaded(
            val version: String,
            val patchNotes: String,
        ) : State()
    }

    sealed class Event {
        data class Loaded(
            val version: String,
            val patchNotes: String,
        ) : Event()
        object Consume : Event()
    }
}
