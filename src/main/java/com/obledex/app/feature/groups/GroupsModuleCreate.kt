/*
 * Registers the groups feature's objects with Koin dependency injection: use cases and mappers as
 * singles, and screen blocs and view models as factories. The declarations sit in a Module.() ->
 * Unit lambda rather than a built module, so nothing is registered until the lambda runs with a
 * Module as its receiver. When a definition runs, each get() asks the container for an instance of
 * the parameter's type, so a screen object draws on the shared singles declared here and on any
 * other definitions in the same Koin graph. Singles are built once, on first lookup, and handed to
 * every later caller; factories build a fresh object on every lookup.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.domain.usecases.BlockUserUseCase
import com.obledex.app.feature.groups.domain.mappers.PublicRoomMapper
import com.obledex.app.feature.groups.domain.usecases.AddFriendUseCase
import com.obledex.app.feature.groups.domain.usecases.CancelFriendshipUseCase
import com.obledex.app.feature.groups.domain.usecases.ChangeGroupPictureUseCase
import com.obledex.app.feature.groups.domain.usecases.GroupSendMessageEnabledUseCase
import com.obledex.app.feature.groups.domain.usecases.GroupsContentUseCase
import com.obledex.app.feature.groups.domain.usecases.GroupsNotificationsUseCase
import com.obledex.app.feature.groups.domain.usecases.JoinPublicRoomUseCase
import com.obledex.app.feature.groups.domain.usecases.ListPublicRoomsUseCase
import com.obledex.app.feature.groups.domain.usecases.ObserveActiveGroupMatchesUseCase
import com.obledex.app.feature.groups.domain.usecases.ObserveGroupUseCase
import com.obledex.app.feature.groups.domain.usecases.PollPublicGroupChatsUseCase
import com.obledex.app.feature.groups.domain.usecases.PublicRoomSuggestionsUseCase
import com.obledex.app.feature.groups.domain.usecases.RemoveFriendUseCase
import com.obledex.app.feature.groups.domain.usecases.RemoveFromGroupsUseCase
import com.obledex.app.feature.groups.domain.usecases.ReportGroupUseCase
import com.obledex.app.feature.groups.domain.usecases.UpdateGroupGameUseCase
import com.obledex.app.feature.groups.domain.usecases.UpdateGroupPublicityUseCase
import com.obledex.app.feature.groups.ui.addmembers.bloc.GroupAddMembersBloc
import com.obledex.app.feature.groups.ui.changelanguage.viewmodel.ChangeGroupLanguageViewModel
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatBloc
import com.obledex.app.feature.groups.ui.create.bloc.CreateGroupBloc
import com.obledex.app.feature.groups.ui.hearts.HeartsViewModel
import com.obledex.app.feature.groups.ui.main.bloc.GroupsViewModel
import com.obledex.app.feature.groups.ui.mappers.GroupsContentMapper
import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileBloc
import com.obledex.app.feature.groups.ui.publicroom.PublicRoomViewModel
import com.obledex.app.feature.groups.ui.publicrooms.PublicRoomsViewModel
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel
import com.obledex.app.feature.groups.ui.update.bloc.UpdateGroupBloc
import org.koin.core.module.Module

/**
 * Each single below yields one instance for the life of the Koin container, so any state a use
 * case keeps is seen by every bloc and view model that receives it. Each positional get() is typed
 * by the constructor parameter in the same position, so a constructor that gains a parameter needs
 * one more get() here or this stops compiling. If a requested type has no definition, Koin throws
 * when the single is first resolved, not when the module is loaded.
 */
internal val groupsModuleCreate: Module.() -> Unit = {
    single<AddFriendUseCase> { AddFriendUseCase(get(), get()) }
    single<RemoveFriendUseCase> { RemoveFriendUseCase(get(), get()) }
    single<CancelFriendshipUseCase> { CancelFriendshipUseCase(get()) }
    single<RemoveFromGroupsUseCase> { RemoveFromGroupsUseCase(get(), get()) }
    single<GroupsNotificationsUseCase> { GroupsNotificationsUseCase(get(), get(), get(), get()) }
    single<PollPublicGroupChatsUseCase> { PollPublicGroupChatsUseCase(get()) }
    single<GroupsContentUseCase> { GroupsContentUseCase(get(), get()) }
    single<GroupsContentMapper> { GroupsContentMapper() }
    single<ChangeGroupPictureUseCase> { ChangeGroupPictureUseCase(get()) }
    single<ObserveActiveGroupMatchesUseCase> { ObserveActiveGroupMatchesUseCase(get()) }
    single<BlockUserUseCase> { BlockUserUseCase(get()) }
    single<UpdateGroupGameUseCase> { UpdateGroupGameUseCase(get(), get()) }
    single<GroupSendMessageEnabledUseCase> { GroupSendMessageEnabledUseCase(get(), get()) }
    single<UpdateGroupPublicityUseCase> { UpdateGroupPublicityUseCase(get(), get()) }
    single<ListPublicRoomsUseCase> { ListPublicRoomsUseCase(get()) }
    single<JoinPublicRoomUseCase> { JoinPublicRoomUseCase(get()) }
    single<ObserveGroupUseCase> { ObserveGroupUseCase(get(), get()) }
    single<ReportGroupUseCase> { ReportGroupUseCase(get(), get()) }
    single<PublicRoomSuggestionsUseCase> { PublicRoomSuggestionsUseCase(get(), get(), get()) }
    single<PublicRoomMapper> { PublicRoomMapper() }

    factory<GroupsViewModel> {
        // Because this is a factory, each lookup yields a new GroupsViewModel with its own state.
        // Any parameter whose type matches a single above receives that same shared instance every
        // time. The eleven dependencies are passed by name, so the call stays valid if the
        // constructor's parameter order changes.
        GroupsViewModel(
            groupsNotificationsUseCase = get(),
            pollPublicGroupChatsUseCase = get(),
            groupsContentUseCase = get(),
            groupsContentMapper = get(),
            changeGroupPictureUseCase = get(),
            observeActiveGroupMatchesUseCase = get(),
            publicRoomSuggestionsUseCase = get(),
            getCurrentUserUseCase = get(),
            extraTranslations = get(),
            authGateway = get(),
            loggerGateway = get()
        )
    }
    factory<ChangeGroupLanguageViewModel> {
        // groupId goes through the same type-based get() as the use cases. A lookup only succeeds
        // if a value of that type can be resolved at creation time, for example one passed in as a
        // Koin parameter. Without such a value, creating the view model fails.
        ChangeGroupLanguageViewModel(
            groupId = get(),
            getGroupDetailUseCase = get(),
            updateGroupDetailsUseCase = get(),
            getCurrentUserUseCase = get()
        )
    }
    factory<CreateGroupBloc> {
        // CreateGroupBloc and GroupChatBloc both request apiProvider, getMatchesUseCase and
        // chatImageCompressor. If those types are registered as singles, both blocs get the same
        // objects. If they are factories, each bloc gets its own.
        CreateGroupBloc(
            apiProvider = get(),
            getMatchesUseCase = get(),
            chatImageCompressor = get()
        )
    }
    factory<GroupChatBloc> {
        // All 24 named arguments are resolved by parameter type each time a GroupChatBloc is
        // built. If any one lookup fails, the whole bloc cannot be created, so every one of these
        // types must be resolvable in the running graph.
        GroupChatBloc(
            getCurrentUserUseCase = get(),
            getGroupDetailUseCase = get(),
            updateGroupDetailsUseCase = get(),
            addFriendUseCase = get(),
            removeFriendUseCase = get(),
            cancelFriendshipUseCase = get(),
            removeFromGroupsUseCase = get(),
            loadGroupMessagesUseCase = get(),
            sendGroupMessageUseCase = get(),
            sendGroupField2UseCase = get(),
            blockUserUseCase = get(),
            setGroupPrivacyUseCase = get(),
            groupAutoTranslateUseCase = get(),
            setGroupMessageTranslationUseCase = get(),
            setupMuteUseCase = get(),
            deleteFromGroupUseCase = get(),
            deleteMultipleGroupMessagesUseCase = get(),
            apiProvider = get(),
            getMatchesUseCase = get(),
            getExtraTranslationUseCase = get(),
            updateGroupGameUseCase = get(),
            groupSendMessageEnabledUseCase = get(),
            exitGroupUseCase = get(),
            chatImageCompressor = get()
        )
    }
    factory<GroupProfileBloc> {
        // Several dependencies here share names with GroupChatBloc's friendship, removal and block
        // arguments. Any of them that resolve to singles are the same objects in both blocs.
        GroupProfileBloc(
            getCurrentUserUseCase = get(),
            getGroupProfileUseCase = get(),
            addFriendUseCase = get(),
            removeFriendUseCase = get(),
            cancelFriendshipUseCase = get(),
            removeFromGroupsUseCase = get(),
            updateGroupPictureUseCase = get(),
            blockUserUseCase = get(),
            deleteMultipleGroupMessagesUseCase = get()
        )
    }
    factory<GroupAddMembersBloc> {
        // A new GroupAddMembersBloc is built on each lookup, and its three dependencies are
        // resolved at that moment.
        GroupAddMembersBloc(
            getContactsUseCase = get(),
            getGroupsUseCase = get(),
            addMembersToChatUseCase = get()
        )
    }
    factory<UpdateGroupBloc> {
        // Both the update and the create use case are resolved on every lookup, whichever one the
        // bloc later calls.
        UpdateGroupBloc(
            updateDetailsUseCase = get(),
            createGroupUseCase = get(),
            getGroupDetailUseCase = get()
        )
    }
    factory<HeartsViewModel> {
        // Each lookup yields a separate HeartsViewModel, so two screens showing hearts do not
        // share view-model state.
        HeartsViewModel(
            observeUserHeartsUseCase = get(),
            getCurrentUserUseCase = get()
        )
    }
    factory<GroupSettingsViewModel> {
        // Like ChangeGroupLanguageViewModel, this resolves groupId by type, so the group must be
        // resolvable when the factory runs. All fourteen dependencies are resolved eagerly at
        // creation. updateGroupGameUseCase and groupSendMessageEnabledUseCase appear here and in
        // GroupChatBloc; if they resolve to the singles above, both screens share one instance.
        GroupSettingsViewModel(
            groupId = get(),
            getGroupProfileUseCase = get(),
            getUserModeUseCase = get(),
            mirrorLikesUseCase = get(),
            updateGroupMirrorLikesUseCase = get(),
            spoilerPlaySideUseCase = get(),
            setGroupSpoilerPlaySideUseCase = get(),
            reportGroupUseCase = get(),
            getFriendlyHoursUseCase = get(),
            updateGroupGameUseCase = get(),
            groupSendMessageEnabledUseCase = get(),
            setGroupPrivacyUseCase = get(),
            getGroupGameModesUseCase = get(),
            exitGroupUseCase = get()
        )
    }
    factory<PublicRoomsViewModel> {
        // The list screen gets authGateway and appEventBus by type, just as PublicRoomViewModel
        // does. Whether both screens receive one shared instance depends on how those types are
        // registered.
        PublicRoomsViewModel(
            listPublicRoomsUseCase = get(),
            joinPublicRoomUseCase = get(),
            authGateway = get(),
            appEventBus = get()
        )
    }
    factory<PublicRoomViewModel> {
        // A fresh PublicRoomViewModel is created per lookup with seven dependencies. A parameter
        // whose type matches a single above, such as the group-observing use case, receives that
        // shared instance.
        PublicRoomViewModel(
            observeGroupUseCase = get(),
            leaveRoomUseCase = get(),
            openGroupChatUseCase = get(),
            reportRoomUseCase = get(),
            getUserModeUseCase = get(),
            authGateway = get(),
            appEventBus = get()
        )
    }
}
