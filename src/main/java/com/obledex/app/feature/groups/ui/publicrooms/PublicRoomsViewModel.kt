/*
 * Drives a screen listing public rooms. On creation it fetches the first twenty rooms for the
 * current actor, marks them as seen through the suggestions use case, and publishes Empty or
 * Loaded. Later pages come from the LoadMore event, which the reducer accepts only in Loaded state
 * with no load in flight. It sets loadingMore at once and launches a fetch whose result is merged
 * into the current state. Errors passed to handleError replace the state with Error.
 */
package com.obledex.app.feature.groups.ui.publicrooms

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.groups.domain.mappers.PublicRoomMapper
import com.obledex.app.feature.groups.domain.models.PublicRoom
import com.obledex.app.feature.groups.domain.usecases.ListPublicRoomsUseCase
import com.obledex.app.feature.groups.domain.usecases.PublicRoomSuggestionsUseCase
import kotlinx.coroutines.launch

class PublicRoomsViewModel(
    private val listPublicRooms: ListPublicRoomsUseCase,
    private val actorManager: ActorManager,
    private val mapPublicRooms: PublicRoomMapper,
    private val publicRoomSuggestions: PublicRoomSuggestionsUseCase,
) : AbstractStateReducerFlowViewModel<PublicRoomsViewModel.State, PublicRoomsViewModel.Event>(
    initialState = State.Loading,
) {
    init {
        coroutineScope.launch {
            val actor = actorManager.actorUser()
            // Rooms are fetched in pages of 20
            val (rooms, gained) = listPublicRooms(
                actor = actor,
                withActorGroups = true,
                limit = 20,
            )
            // Runs before the empty check, so it is called even when no rooms came back.
            val suggestedRooms = publicRoomSuggestions.markRoomsAsSeen(rooms)
            if (rooms.isEmpty()) {
                updateState {
                    State.Empty
                }
                return@launch
            }
            updateState {
                // showLoadMore compares the reported count with the page size: 20 gives true, 12
                // gives false.
                State.Loaded(
                    actor = actor,
                    groups = mapPublicRooms(actor, rooms, suggestedRooms),
                    showLoadMore = gained >= 20,
                )
            }
        }
    }

    /**
     * Discards whatever state was showing, including loaded rooms, and switches to Error.
     */
    override fun handleError(error: Throwable) {
        updateState {
            State.Error
        }
    }

    override fun reduce(state: State, event: Event): State? {
        return when (state) {
            is State.Loaded -> {
                when (event) {
                    Event.LoadMore -> {
                        // Returns null instead of a new state, so a LoadMore received while
                        // loadingMore is set launches no second fetch.
                        if (state.loadingMore) {
                            null
                        } else {
                            coroutineScope.launch {
                                val newGroups = listPublicRooms(
                                    actor = state.actor,
                                    offset = state.offset + 20,
                                ).groups
                                // distinctBy keeps the first item for each key, so rooms already
                                // listed win over duplicates from the new page.
                                val mergedGroups = (state.groups + mapPublicRooms(state.actor, newGroups))
                                    .distinctBy { roomItem ->
                                        roomItem.group.key
                                    }

                                // Equal sizes mean the page added no new keys. For example, 20
                                // listed rooms plus 5 duplicates still merge to 20, so load-more
                                // is hidden.
                                if (state.groups.size == mergedGroups.size) {
                                    updateState {
                                        // The state may have left Loaded during the fetch, for
                                        // example to Error, so only a Loaded state is copied.
                                        if (it is State.Loaded) {
                                            it.copy(
                                                showLoadMore = false,
                                                loadingMore = false,
                                            )
                                        } else {
                                            null
                                        }
                                    }
                                } else {
                                    updateState {
                                        if (it is State.Loaded) {
                                            it.copy(
                                                groups = mergedGroups,
                                                loadingMore = false,
                                                offset = state.offset + 20,
                                            )
                                        } else {
                                            null
                                        }
                                    }
                                }
                            }
                            // Returned synchronously, before the launched fetch finishes.
                            state.copy(loadingMore = true)
                        }
                    }
                }
            }
            else -> null
        }
    }

    sealed interface State {
        data object Loading : State
        data object Error : State
        data object Empty : State
        /**
         * A fresh Loaded starts with offset 0, loadingMore false and, unless given, showLoadMore
         * true.
         */
        data class Loaded(
            val actor: User,
            val groups: List<PublicRoom>,
            val showLoadMore: Boolean = true,
            val loadingMore: Boolean = false,
            val offset: Int = 0,
        ) : State
    }

    sealed interface Event {
        data object LoadMore : Event
    }
}
