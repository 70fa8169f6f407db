/*
 * Drives the group settings screen as a Bloc. It starts in Loading, follows the one group chosen
 * by the navigation args, and rebuilds a Loaded state whenever that group changes. User actions
 * arrive as Event values, and mapEventToState turns each one into a short flow. That flow reads
 * the current Loaded state, may emit an optimistic copy, and launches the slow work on
 * coroutineScope, which then reports back through updateState callbacks that get a state and
 * return the next one. Busy flags in Loaded block repeat picture changes and history deletions,
 * results reach the UI through the Loaded event field, and any error given to onError replaces the
 * state with Error.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.compose.ui.imageupload.PictureOption
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupAttributes
import com.obledex.app.core.business.group.GroupFlagOperator
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.Permission
import com.obledex.app.core.business.group.canChangeMetadata
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.statereducer.StateEvent
import com.obledex.app.core.statereducer.consumed
import com.obledex.app.core.statereducer.triggered
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.domain.models.PublishGroupDisabled
import com.obledex.app.feature.groups.domain.usecases.ChangeGroupPictureUseCase
import com.obledex.app.feature.groups.domain.usecases.UpdateGroupGameUseCase
import com.obledex.app.feature.groups.domain.usecases.UpdateGroupPublicityUseCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart

class GroupSettingsViewModel(
    private val destination: NavigationDestination,
    internal val actorManager: ActorManager,
    internal val groupManager: GroupManager,
    internal val chatManager: ChatManager,
    internal val changeGroupPicture: ChangeGroupPictureUseCase,
    internal val navigator: EloNavigation,
    internal val gamePackageRepository: GamePackageRepository,
    internal val updateGroupGame: UpdateGroupGameUseCase,
    internal val dialogManager: DialogManager,
    internal val languageRepository: LanguageRepository,
    internal val updateGroupPublicity: UpdateGroupPublicityUseCase
) : Bloc<GroupSettingsViewModel.State, GroupSettingsViewModel.Event>(
    initialState = GroupSettingsViewModel.State.Loading
), ScreenViewModel {

    /**
     * Read once at construction. A null args value, or one that is not a Group.Key, makes
     * requireNotNull throw IllegalArgumentException, so the view model cannot be built for any
     * other destination.
     */
    internal val groupKey: Group.Key = run {
        val args = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(args as? Group.Key) {
            "unable to cast args to ${Group.Key::class.java.simpleName}"
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so groupKey is
     * already set when start() runs here.
     */
    init {
        start()
    }

    /**
     * Event.UpdateState has no branch of its own in mapEventToState and falls to its else case
     * there.
     */
    override fun mapUpdateStateEvent(
        callback: suspend (State) -> State?
    ): Event = Event.UpdateState(callback)

    /**
     * Whatever state is current is replaced by Error, even a Loaded state with a busy flag set. No
     * earlier state is kept to return to.
     */
    override fun onError(error: Throwable) {
        updateState { State.Error }
    }

    /**
     * collectLatest cancels a running GroupLoadLambda when a newer group arrives. A slow rebuild
     * for an older group is therefore dropped instead of finishing after the newer one.
     */
    override fun onStart() {
        coroutineScope.launch {
            // The group is fetched once at the start (a missing group moves the screen to Error),
            // then followed in the groups flow. Group lists that lack this key are dropped, and
            // distinctUntilChanged skips re-emissions of an equal group. Each group rebuilds the
            // Loaded state from it.
            groupManager.groups.filterNotNull()
                .mapNotNull { groups -> groups[groupKey] }
                .onStart { GroupCollectLambda(this@GroupSettingsViewModel)(this) }
                .distinctUntilChanged()
                .collectLatest(GroupLoadLambda(this@GroupSettingsViewModel))
        }
    }

    /**
     * Each branch returns a cold flow, so branches that need Loaded check the state when the flow
     * is collected, not when the event was sent. If the state is not Loaded, they emit nothing.
     * Long work is launched on coroutineScope rather than run inside the flow, so the flow can end
     * right after its optimistic emit.
     */
    override fun mapEventToState(
        event: Event
    ): Flow<State> {
        // Only ChatHistoryDeleted, PictureChanged and UpdateState have no branch here. They reach
        // else, which gives an empty flow.
        return when (event) {
            is Event.UpdateInvitationLink -> {
                flow {
                    // No optimistic state is emitted for this event before updateInvitationLink is
                    // launched.
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow
                    val group = loadedState.group

                    coroutineScope.launch {
                        updateInvitationLink(group, event, loadedState)
                    }
                }
            }

            is Event.UpdateMuting -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow
                    val group = loadedState.group

                    // The new muting is shown only after updateMuting returns. It is copied onto
                    // the snapshot taken when the event arrived, not onto the state current at
                    // that later moment.
                    coroutineScope.launch {
                        updateMuting(group, event, loadedState)
                        updateState { loadedState.copy(muting = event.muting) }
                    }
                }
            }

            is Event.DeleteChatHistory -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow

                    // A delete requested while isDeletingChatHistory is set is dropped. The flag
                    // is emitted before the launch so that later requests see it.
                    if (loadedState.isDeletingChatHistory) {
                        return@flow
                    }

                    emit(
                        loadedState.copy(
                            isDeletingChatHistory = true
                        )
                    )

                    coroutineScope.launch {
                        chatManager.deleteChatHistory(ChatId.Group(groupKey))
                        // If the state left Loaded during the delete, for example because onError
                        // moved it to Error, it is kept as is. Otherwise the flag clears and
                        // ChatHistoryDeleted is triggered once for the UI to consume.
                        updateState {
                            if (it is State.Loaded) {
                                it.copy(
                                    isDeletingChatHistory = false,
                                    event = triggered(Event.ChatHistoryDeleted)
                                )
                            } else {
                                it
                            }
                        }
                    }
                }
            }

            is Event.ChangeGroupPicture -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow

                    // This is the same repeat guard as for history deletion, using
                    // isChangingPicture.
                    if (loadedState.isChangingPicture) {
                        return@flow
                    }

                    emit(
                        loadedState.copy(
                            isChangingPicture = true
                        )
                    )

                    coroutineScope.launch {
                        // Clears the picture flag and, when a new group comes back, shows it and
                        // triggers PictureChanged.
                        changeGroupPicture(loadedState, event)
                    }
                }
            }

            is Event.ChangeRoomGame -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow

                    // isUpdatingRoomGame stays set for the whole time the game start screen is
                    // open, because this flow waits for its result below.
                    emit(
                        loadedState.copy(
                            isUpdatingRoomGame = true
                        )
                    )

                    val resultFlow = navigationResult()
                    navigator.navigate(
                        screenName = ScreenName.GameStart,
                        args = GameStartArgs.PlayWithRoom(groupKey),
                        result = resultFlow
                    )

                    // navigate is given resultFlow, and this line suspends until the first
                    // GameStartResult arrives, skipping results of any other type. If resultFlow
                    // ends without one, firstOrNull gives null.
                    val result = resultFlow.firstOrNull { result ->
                        result is GameStartResult
                    } as? GameStartResult

                    // Only Selected changes the game. A null result or any other GameStartResult
                    // just clears the busy flag on the snapshot.
                    if (result is GameStartResult.Selected) {
                        coroutineScope.launch {
                            // The group is updated first and the package is fetched after it, both
                            // with result.gameId. The state takes them only if it is still Loaded.
                            val group = updateGroupGame(loadedState.group, result.gameId)
                            val gamePackage = gamePackageRepository.gamePackage(result.gameId)
                            updateState {
                                if (it is State.Loaded) {
                                    it.copy(
                                        group = group,
                                        isUpdatingRoomGame = false,
                                        roomGame = gamePackage
                                    )
                                } else {
                                    it
                                }
                            }
                        }
                    } else {
                        emit(loadedState.copy(isUpdatingRoomGame = false))
                    }
                }
            }

            is Event.RemoveRoomGame -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow

                    emit(
                        loadedState.copy(
                            isUpdatingRoomGame = true
                        )
                    )

                    coroutineScope.launch {
                        // Passing null as the game removes it. Unlike ChangeRoomGame, the update
                        // below is built from the snapshot taken when the event arrived, so it is
                        // applied even if the state left Loaded meanwhile.
                        val group = updateGroupGame(loadedState.group, null)
                        updateState {
                            loadedState.copy(
                                group = group,
                                isUpdatingRoomGame = false,
                                roomGame = null
                            )
                        }
                    }
                }
            }

            is Event.UpdatePin -> {
                flow {
                    val loadedState = currentState as? State.Loaded ?: return@flow

                    // pinned true sets the flag and false clears it. The local copy shows the
                    // change before applyGroupFlags runs with the same operator.
                    val operator = if (event.pinned) GroupFlagOperator.Set
                    else GroupFlagOperator.Clear

                    // flag bit 1 marks the group as pinned
                    emit(
                        loadedState.copy(
                            group = loadedState.group.copy(
                                flags = operator(loadedState.group.flags, 1)
                            )
                        )
                    )

                    coroutineScope.launch {
                        applyGroupFlags(this@GroupSettingsViewModel, operator)
                    }
                }
            }

            // This branch does not require a Loaded state. The language screen changes the group,
            // and the groups flow brings the change here.
            Event.ChangeGroupLanguage -> {
                // This flow emits nothing itself.
                flow {
                    coroutineScope.launch {
                        openChangeGroupLanguage(this@GroupSettingsViewModel)
                    }
                }
            }

            is Event.UpdatePublicity -> {
                flow {
                    val loadedState = currentState as? State.Loaded ?: return@flow

                    // When the group has no attributes yet, new ones are created that set only
                    // openGroup.
                    emit(
                        loadedState.copy(
                            group = loadedState.group.copy(
                                attributes = loadedState.group.attributes?.copy(
                                    openGroup = event.public
                                ) ?: GroupAttributes(openGroup = event.public)
                            )
                        )
                    )

                    // updatePublicity is launched only after the optimistic emit, so the screen
                    // shows the new value before that call runs.
                    coroutineScope.launch {
                        updatePublicity(this@GroupSettingsViewModel, event)
                    }
                }
            }

            else -> emptyFlow()
        }
    }

    /**
     * ChatHistoryDeleted and PictureChanged act as results placed in Loaded.event, not as
     * commands, which is why mapEventToState gives them an empty flow.
     */
    interface Event {
        data object ChangeGroupLanguage : Event

        data class ChangeGroupPicture(val option: PictureOption) : Event

        data object ChangeRoomGame : Event

        data object ChatHistoryDeleted : Event

        data object DeleteChatHistory : Event

        data object PictureChanged : Event

        data object RemoveRoomGame : Event

        data class UpdateInvitationLink(val enabled: Boolean) : Event

        data class UpdateMuting(val muting: GroupMuting) : Event

        data class UpdatePin(val pinned: Boolean) : Event

        data class UpdatePublicity(val `public`: Boolean) : Event

        data class UpdateState(
            override val callback: suspend (State) -> State?
        ) : UpdateStateEvent<State>, Event
    }

    /**
     * Loading is the initial state. Error comes from onError or from the start-up fetch when the
     * group is missing, and Loaded holds everything the screen shows.
     */
    interface State {
        data object Error : State

        /**
         * The derived vals in the body are not constructor parameters, so they take no part in
         * equals and cannot be passed to copy. Every copy recomputes them from actor and group.
         */
        data class Loaded(
            val actor: User,
            val group: Group,
            val muting: GroupMuting,
            val language: Language?,
            val isChangingPicture: Boolean = false,
            val isDeletingChatHistory: Boolean = false,
            val isUpdatingRoomGame: Boolean = false,
            val roomGame: GamePackage? = null,
            val publishGroupDisabled: PublishGroupDisabled? = null,
            val event: StateEvent<Event> = consumed(),
        ) : State {
            /**
             * This is null when the actor is not among the group's members.
             */
            private val actorMemberRole: MemberRole? =
                group.members.firstOrNull { it.userId == actor.userId }?.role

            /**
             * The lookup is by role, a null role included, and gives null when the map has no
             * entry for that role.
             */
            private val permissions: Set<Permission>? =
                Permission.permissionsByRole[actorMemberRole]

            /**
             * This is false for non-members, since their role is null.
             */
            val isActorAdmin: Boolean = actorMemberRole?.canChangeMetadata() ?: false

            /**
             * This is false when no permissions were found for the role.
             */
            val canLeaveGroup: Boolean = permissions?.contains(Permission.RemoveSelf) == true

            /**
             * The Mentor and TeamMember user roles make this true for any group, even without the
             * DeleteGroup permission in it.
             */
            val canDeleteGroup: Boolean = permissions?.contains(Permission.DeleteGroup) == true ||
                actor.role == UserRole.Mentor ||
                actor.role == UserRole.TeamMember
        }

        data object Loading : State
    }
}
