/*
 * Registers the groups feature with the app through two pieces: a Koin module that wires its use
 * cases, mappers and screen state holders, and a table that maps group screen names to Compose
 * view controller builders. Use cases and mappers are declared as single, so every screen shares
 * one instance per Koin container. View models and blocs are factory declarations, so each request
 * builds a new one. Each get() is typed by the constructor parameter it fills, so a new
 * constructor argument needs a matching get() here and a declaration in some loaded module.
 */
package com.obledex.app.feature.groups

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.BlockUserUseCase
import com.obledex.app.feature.groups.domain.mappers.PublicRoomMapper
import com.obledex.app.feature.groups.domain.usecases.AddFriendUseCase
import com.obledex.app.feature.groups.domain.usecases.BlockUserUseCaseImpl
import com.obledex.app.feature.groups.domain.usecases.CancelFriendshipUseCase
import com.obledex.app.feature.groups.domain.usecases.ChangeGroupPictureUseCase
import com.obledex.app.feature.groups.domain.usecases.DefaultGroupsNotificationsUseCase
import com.obledex.app.feature.groups.domain.usecases.GroupSendMessageEnabledUseCase
import com.obledex.app.feature.groups.domain.usecases.GroupsContentUseCase
import com.obledex.app.feature.groups.domain.usecases.GroupsNotificationsUseCase
import com.obledex.app.feature.groups.domain.usecases.JoinPublicRoomUseCase
import com.obledex.app.feature.groups.domain.usecases.ListPublicRoomsUseCase
import com.obledex.app.feature.groups.domain.usecases.ObserveActiveGroupMatchesUseCase
import com.obledex.app.feature.groups.domain.usecases.ObserveGroupUseCase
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
import com.obledex.app.feature.groups.ui.main.bloc.GroupsState
import com.obledex.app.feature.groups.ui.main.bloc.GroupsViewModel
import com.obledex.app.feature.groups.ui.mappers.GroupsContentMapper
import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileBloc
import com.obledex.app.feature.groups.ui.publicroom.PublicRoomViewModel
import com.obledex.app.feature.groups.ui.publicrooms.PublicRoomsViewModel
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel
import com.obledex.app.feature.groups.ui.update.bloc.UpdateGroupBloc
import com.squareup.moshi.Moshi
import org.koin.dsl.module
import org.koin.core.parameter.parametersOf

/**
 * Being a Kotlin object, there is one instance, which supplies the EloUiModule hooks for JSON
 * setup, dependency wiring and screens.
 */
public object GroupsModule : EloUiModule {
  /**
   * Only forwards to the EloUiModule default with the same builder and sealed-type maps, so
   * nothing beyond that default is added to Moshi here.
   */
  override fun initMoshi(builder: Moshi.Builder, sealedMatchers: Map<String, Class<*>>, sealedUserTypes: Map<String, Class<*>>) {
    super.initMoshi(builder, sealedMatchers, sealedUserTypes)
  }

  /**
   * Builds a new Koin module on each call; buildConfig is not read inside, so the declarations are
   * the same for every build configuration.
   */
  override fun create(buildConfig: EloBuildConfig) = module {
    // Singles are created on first request and reused afterwards; each get() resolves by the type
    // of the constructor parameter in that position.
    single { AddFriendUseCase(get(), get(), get(), get()) }
    single { RemoveFriendUseCase(get(), get()) }
    single { CancelFriendshipUseCase(get(), get()) }
    single { RemoveFromGroupsUseCase(get(), get()) }
    // Declared under the interface type, so consumers must inject GroupsNotificationsUseCase;
    // asking for DefaultGroupsNotificationsUseCase itself would not match this definition.
    single<GroupsNotificationsUseCase> { DefaultGroupsNotificationsUseCase(get(), get(), get(), get(), get()) }
    single { GroupsContentUseCase(get(), get(), get()) }
    single { GroupsContentMapper(get(), get(), get(), get(), get(), get()) }
    single { ChangeGroupPictureUseCase(get(), get(), get()) }
    single { ObserveActiveGroupMatchesUseCase(get(), get()) }
    // Binds the core BlockUserUseCase interface to this feature's implementation, so any module
    // that injects BlockUserUseCase receives this one shared instance.
    single<BlockUserUseCase> {
      BlockUserUseCaseImpl(get(), get(), get(), get(), get(), get(), get())
    }
    single { UpdateGroupGameUseCase(get()) }
    single { GroupSendMessageEnabledUseCase(get()) }
    single { UpdateGroupPublicityUseCase(get(), get(), get(), get()) }
    single { ListPublicRoomsUseCase(get(), get(), get()) }
    single { JoinPublicRoomUseCase(get(), get(), get()) }
    single { ObserveGroupUseCase(get()) }
    single { ReportGroupUseCase(get()) }
    single { PublicRoomSuggestionsUseCase(get(), get(), get(), get()) }
    single { PublicRoomMapper(get()) }
    // GroupsState is read with getOrNull, so GroupsViewModel can be resolved with no parameters,
    // and the view model then receives null.
    factory { params -> GroupsViewModel(get(), get(), get(), get(), get(), get(), params.getOrNull<GroupsState>()) }
    // From here on most holders read a NavigationDestination with params.get, which has no null
    // fallback, so resolving them without parametersOf(destination) fails when the instance is
    // built.
    factory { params -> ChangeGroupLanguageViewModel(params.get<NavigationDestination>(), get(), get(), get(), get()) }
    factory { params -> CreateGroupBloc(params.get<NavigationDestination>(), get()) }
    // Because this is a factory, every resolution builds a separate GroupChatBloc for the
    // destination it is given; ten other dependencies come from the container.
    factory { params -> GroupChatBloc(params.get<NavigationDestination>(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    factory { params -> GroupProfileBloc(params.get<NavigationDestination>(), get(), get(), get()) }
    factory { params -> GroupAddMembersBloc(params.get<NavigationDestination>(), get(), get(), get(), get()) }
    factory { params -> UpdateGroupBloc(params.get<NavigationDestination>(), get()) }
    // HeartsViewModel reads no parameters, so a plain get is enough to resolve it.
    factory { HeartsViewModel(get(), get()) }
    factory { params -> GroupSettingsViewModel(params.get<NavigationDestination>(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // PublicRoomsViewModel also takes no parameters, unlike the single-room view model below,
    // which needs a destination.
    factory { PublicRoomsViewModel(get(), get(), get(), get()) }
    // The room's chat bloc is resolved with the same navigation destination as the room itself
    factory { params -> PublicRoomViewModel(params.get<NavigationDestination>(), get { parametersOf(params.get<NavigationDestination>()) }, get(), get(), get(), get(), get(), get()) }
  }

  /**
   * This is a getter, so the map and its lambdas are rebuilt on each read. Each lambda builds a
   * controller only when it is invoked with a Context and LifecycleOwner, and that controller
   * hosts the matching Content composable. This module supplies no controller for screen names
   * that are not listed here.
   */
  override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController>
  get() = mapOf(
    ScreenName.GroupChat to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { GroupChatContent() } },
    ScreenName.GroupProfile to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { GroupProfileContent() } },
    ScreenName.GroupAddMembers to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { GroupAddMembersContent() } },
    ScreenName.CreateGroup to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { CreateGroupContent() } },
    ScreenName.UpdateGroup to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { UpdateGroupContent() } },
    ScreenName.ChangeGroupLanguage to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { ChangeGroupLanguageContent() } },
    ScreenName.Groups to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { GroupsContent() } },
    ScreenName.Hearts to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { HeartsContent() } },
    ScreenName.GroupSettings to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { GroupSettingsContent() } },
    ScreenName.PublicRooms to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { PublicRoomsContent() } },
    ScreenName.PublicRoom to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { PublicRoomContent() } },
  )
}
