package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.compose.ui.imageupload.PictureOption
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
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
    private val actorManager: ActorManager,
    private val groupManager: GroupManager,
    private val chatManager: ChatManager,
    private val changeGroupPicture: ChangeGroupPictureUseCase,
    private val navigator: EloNavigation,
    private val gamePackageRepository: GamePackageRepository,
    private val updateGroupGame: UpdateGroupGameUseCase,
    private val dialogManager: DialogManager,
    private val languageRepository: LanguageRepository,
    private val updateGroupPublicity: UpdateGroupPublicityUseCase
) : Bloc<GroupSettingsViewModel.State, GroupSettingsViewModel.Event>(
    initialState = GroupSettingsViewModel.State.Loading
), ScreenViewModel {

    /**
     * Construction fails at once unless the destination carries args that are a Group.Key, so
     * every handler below can rely on groupKey.
     */
    private val groupKey: Group.Key = run {
        val args = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(args as? Group.Key) {
            "unable to cast args to ${Group.Key::class.java.simpleName}"
        }
    }

    /**
     * Property initialisers and init blocks run in declaration order, so groupKey must stay
     * declared above this block.
     */
    init {
        start()
    }

    override fun mapUpdateStateEvent(
        callback: suspend State.() -> State
    ): Event = Event.UpdateState(callback)

    override fun onError(error: Throwable) {
        updateState { State.Error }
    }

    override fun onStart() {
        coroutineScope.launch {
            // loadGroup runs in onStart, before the groups flow is collected. Group lists that
            // lack this key are dropped by mapNotNull, and distinctUntilChanged skips re-emissions
            // of an equal group.
            groupManager.groups.filterNotNull()
                .mapNotNull { groups -> groups.firstOrNull { it.key == groupKey } }
                .onStart { groupManager.loadGroup(groupKey) }
                .distinctUntilChanged()
                .collectLatest { group ->

                    updateState {
                        // Once Loaded, only the group is replaced, so muting is computed from the
                        // first group received and is not recomputed from later ones.
                        when (this) {
                            is State.Loaded -> {
                                copy(group = group)
                            }

                            else -> {
                                // This suspends until an actor is present. collectLatest cancels
                                // the wait if a newer group arrives first.
                                val actor = actorManager.actor.filterNotNull().first()

                                State.Loaded(
                                    actor = actor,
                                    group = group,
                                    muting = group.getMuting(actor),
                                    language = null
                                )
                            }
                        }
                    }
                }
        }
    }

    override fun mapEventToState(
        event: Event
    ): Flow<State> {
        // Events with no branch, such as ChatHistoryDeleted and PictureChanged, produce no state.
        return when (event) {
            is Event.UpdateInvitationLink -> {
                flow {
                    // Every branch that reads currentState ignores the event unless the screen is
                    // Loaded.
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow
                    val group = loadedState.group

                    // Nothing is emitted here, so the switch changes on screen only when
                    // groupManager.groups emits the updated group.
                    coroutineScope.launch {
                        groupManager.updateInvitationLink(group.key, event.enabled)
                    }
                }
            }

            is Event.UpdateMuting -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow
                    val group = loadedState.group

                    coroutineScope.launch {
                        groupManager.updateMuting(group.key, event.muting)
                        // The new muting is shown only after updateMuting returns.
                        updateState { loadedState.copy(muting = event.muting) }
                    }
                }
            }

            is Event.DeleteChatHistory -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow

                    // A second delete request is ignored while one is still running.
                    if (loadedState.isDeletingChatHistory) {
                        return@flow
                    }

                    emit(
                        loadedState.copy(
                            isDeletingChatHistory = true
                        )
                    )

                    coroutineScope.launch {
                        chatManager.deleteChatHistory(groupKey)
                        updateState {
                            // If the state left Loaded meanwhile, for example after an error, it
                            // is kept as is.
                            if (this is State.Loaded) {
                                copy(
                                    isDeletingChatHistory = false,
                                    event = triggered(Event.ChatHistoryDeleted)
                                )
                            } else {
                                this
                            }
                        }
                    }
                }
            }

            is Event.ChangeGroupPicture -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow

                    if (loadedState.isChangingPicture) {
                        return@flow
                    }

                    emit(
                        loadedState.copy(
                            isChangingPicture = true
                        )
                    )

                    coroutineScope.launch {
                        changeGroupPicture(groupKey, event.option)
                        // Falls back to the captured state if the current one is no longer Loaded,
                        // so the picture flag is always cleared.
                        updateState {
                            (this as? State.Loaded ?: loadedState).copy(
                                isChangingPicture = false,
                                event = triggered(Event.PictureChanged)
                            )
                        }
                    }
                }
            }

            is Event.ChangeRoomGame -> {
                flow {
                    val loadedState = currentState as? State.Loaded
                        ?: return@flow

                    emit(
                        loadedState.copy(
                            isUpdatingRoomGame = true
                        )
                    )

                    // The result flow is created before navigating, so the game start screen has
                    // somewhere to deliver its choice.
                    val resultFlow = navigationResult()
                    navigator.navigate(
                        screen = ScreenName.GameStart,
                        args = GameStartArgs.PlayWithRoom(
                            roomKey = groupKey,
                            isTeamRoom = true,
                            origin = destination,
                        ),
                        resultFlow = resultFlow
                    )

                    // Results of other types are skipped. The value is null if the flow ends
                    // without a GameStartResult.
                    val result = resultFlow.firstOrNull { result ->
                        result is GameStartResult
                    } as? GameStartResult

                    // Any result other than Selected, or none at all, clears the busy flag and
                    // keeps the current game.
                    if (result is GameStartResult.Selected) {
                        coroutineScope.launch {
                            updateGroupGame(groupKey, result.gamePackage)
                            updateState {
                                loadedState.copy(
                                    isUpdatingRoomGame = false,
                                    roomGame = result.gamePackage
                                )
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
                        // Passing null removes the room game.
                        updateGroupGame(groupKey, null)
                        updateState {
                            loadedState.copy(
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

                    // The same operator and bit are sent that were applied locally, so local and
                    // stored flags agree.
                    coroutineScope.launch {
                        groupManager.updateGroupFlag(groupKey, operator, 1)
                    }
                }
            }

            // This branch does not require a Loaded state, and the chosen language is not written
            // into the state here.
            Event.ChangeGroupLanguage -> {
                flow {
                    coroutineScope.launch {
                        val language = dialogManager.showLanguagePicker(
                            languageRepository.getLanguages()
                        ) ?: return@launch
                        groupManager.updateLanguage(groupKey, language)
                    }
                }
            }

            is Event.UpdatePublicity -> {
                flow {
                    val loadedState = currentState as? State.Loaded ?: return@flow

                    // When the group has no attributes yet, new ones are created that set only
                    // public.
                    emit(
                        loadedState.copy(
                            group = loadedState.group.copy(
                                attributes = loadedState.group.attributes?.copy(
                                    public = event.public
                                ) ?: GroupAttributes(public = event.public)
                            )
                        )
                    )

                    // The state above is emitted before this call runs.
                    coroutineScope.launch {
                        updateGroupPublicity(groupKey, event.public)
                    }
                }
            }

            else -> emptyFlow()
        }
    }

    interface Event {
        data object ChangeGroupLanguage : Event

        data class ChangeGroupPicture(val option: PictureOption) : Event

        data object ChangeRoomGame : Event

        /**
         * ChatHistoryDeleted and PictureChanged are delivered as one-shot state events through
         * triggered, not handled as inputs.
         */
        data object ChatHistoryDeleted : Event

        data object DeleteChatHistory : Event

        data object PictureChanged : Event

        data object RemoveRoomGame : Event

        data class UpdateInvitationLink(val enabled: Boolean) : Event

        data class UpdateMuting(val muting: GroupMuting) : Event

        data class UpdatePin(val pinned: Boolean) : Event

        data class UpdatePublicity(val `public`: Boolean) : Event

        data class UpdateState(
            override val callback: suspend State.() -> State
        ) : UpdateStateEvent<State>, Event
    }

    interface State {
        data object Error : State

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
             * This is null when the actor is not among the members. Permissions is then null too,
             * and the flags that depend on it are false.
             */
            private val actorMemberRole: MemberRole? =
                group.members.firstOrNull { it.userId == actor.userId }?.role

            private val permissions: Set<Permission>? =
                Permission.permissionsByRole[actorMemberRole]

            val isActorAdmin: Boolean = actorMemberRole?.canChangeMetadata() ?: false

            val canLeaveGroup: Boolean = permissions?.contains(Permission.RemoveSelf) == true

            /**
             * Mentors and team members may delete the group whatever their member role.
             */
            val canDeleteGroup: Boolean = permissions?.contains(Permission.DeleteGroup) == true ||
                actor.role == UserRole.Mentor ||
                actor.role == UserRole.TeamMember
        }

        data object Loading : State
    }
}
