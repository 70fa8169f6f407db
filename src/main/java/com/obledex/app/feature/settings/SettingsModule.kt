/*
 * Plugs the settings feature into the app. It maps each settings screen name to a builder for a
 * Compose-backed view controller and adds the remote mail API's Moshi types. It also declares the
 * Koin singletons and factories for the repositories, use cases, blocs and view models behind
 * those screens. At startup, start takes the mail-verification use case, navigator and
 * screen-await use case from Koin and keeps a collection running on the object's own scope that
 * opens the verification screen. The module from create has to be loaded first, because start
 * resolves its dependencies with koin.get(), which throws for undefined types.
 */
package com.obledex.app.feature.settings

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.ImageUpload
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.domain.managers.CredentialsManager
import com.obledex.app.core.domain.usecases.IsAccountTransferPossibleUseCase
import com.obledex.app.core.domain.usecases.UpdateUserConsentInformation
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.settings.data.remote.RemoteMailApi
import com.obledex.app.feature.settings.data.remote.RemoteMailService
import com.obledex.app.feature.settings.data.repository.DefaultMailAddressRepository
import com.obledex.app.feature.settings.domain.DefaultLanguageRepository
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import com.obledex.app.feature.settings.domain.usecase.LogoutUseCase
import com.obledex.app.feature.settings.domain.usecase.ObserveMailAddressVerifiedUseCase
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditBloc
import com.obledex.app.feature.settings.ui.accountedit.ui.AccountEdit
import com.obledex.app.feature.settings.ui.actorsettings.ui.ActorSettings
import com.obledex.app.feature.settings.ui.addlanguage.ui.AddLanguage
import com.obledex.app.feature.settings.ui.blockedusers.ui.BlockedUsers
import com.obledex.app.feature.settings.ui.emailaddressverified.EmailAddressVerified
import com.obledex.app.feature.settings.ui.languages.ui.ActorLanguages
import com.obledex.app.feature.settings.ui.welcomeback.ui.WelcomeBack
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsBloc
import com.obledex.app.feature.settings.ui.addlanguage.viewmodel.AddLanguageViewModel
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersBloc
import com.obledex.app.feature.settings.ui.emailaddressverified.EmailAddressVerifiedViewModel
import com.obledex.app.feature.settings.ui.languages.viewmodel.LanguagesViewModel
import com.obledex.app.feature.settings.ui.welcomeback.viewmodel.WelcomeBackViewModel
import com.obledex.app.core.business.language.LanguageRepository
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.Koin
import org.koin.dsl.module

object SettingsModule : EloUiModule {

	/**
	 * Held by the singleton object, so it outlives any screen; the flow collection launched in
	 * start runs here rather than in a lifecycle-bound scope.
	 */
	private val coroutineScope = DisposableCoroutineScope()

	/**
	 * Each lambda builds a new controller on every call, with the screen's Compose content passed
	 * as the trailing block. Languages and RemoveLanguage both render ActorLanguages, so those two
	 * screen names share one UI.
	 */
	override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
		ScreenName.Settings to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { ActorSettings() } },
		ScreenName.AccountEdit to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { AccountEdit() } },
		ScreenName.BlockedUsers to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { BlockedUsers() } },
		ScreenName.Languages to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { ActorLanguages() } },
		ScreenName.RemoveLanguage to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { ActorLanguages() } },
		ScreenName.AddLanguage to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { AddLanguage() } },
		ScreenName.WelcomeBack to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { WelcomeBack() } },
		ScreenName.EmailAddressVerified to { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { EmailAddressVerified() } },
	)

	/**
	 * All three lookups happen before the collection starts. If any type is missing from Koin,
	 * start fails right away instead of on the first verification event.
	 */
	override suspend fun start(koin: Koin) {
		val observeMailAddressVerified: ObserveMailAddressVerifiedUseCase = koin.get()
		val navigator: EloNavigation = koin.get()
		val awaitScreen: AwaitScreenUseCase = koin.get()

		// Once a verified mail address is reported, wait for any screen and then show the confirmation
		observeMailAddressVerified().onEach {
			// The predicate accepts any screen. A null result skips navigation. Because onEach
			// runs in the collecting coroutine, a later emission is handled only after this block
			// returns.
			awaitScreen { true }?.let {
				navigator.navigate(ScreenName.EmailAddressVerified)
			}
		}.launchIn(coroutineScope)
	}

	override fun initMoshi(
		builder: Moshi.Builder,
		commandDataMap: Map<String, Class<*>>,
		eventDataMap: Map<String, Class<*>>
	) {
		// Adds the mail API's types to the shared builder and to the command and event maps, which
		// are keyed by name.
		RemoteMailApi.initMoshi(builder, commandDataMap, eventDataMap)
	}

	override fun create(buildConfig: EloBuildConfig) = module {
		// Every property uses inject, which is lazy. Each dependency is resolved on first access
		// rather than when this singleton is created, so a missing definition surfaces only when
		// that property is read.
		single<SettingsDependencies> {
			object : SettingsDependencies {
				override val developerSettings by inject<DeveloperSettings>()
				override val actorManager by inject<ActorManager>()
				override val userManager by inject<UserManager>()
				override val groupManager by inject<GroupManager>()
				override val navigator by inject<EloNavigation>()
				override val eloScreens by inject<EloScreens>()
				override val eloActivity by inject<EloActivity>()
				override val settings by inject<Settings>()
				override val config by inject<EloBuildConfig>()
				/**
				 * This is looked up by the CoroutineScope type. EmailAddressVerifiedViewModel
				 * below asks for ApplicationScope, which Koin treats as a separate key.
				 */
				override val applicationScope by inject<CoroutineScope>()
				override val sessionManager by inject<SessionManager>()
				override val snackbarManager by inject<SnackbarManager>()
				override val dialogManager by inject<DialogManager>()
			}
		}
		// A single instance, so ActorSettingsBloc, AddLanguageViewModel and LanguagesViewModel all
		// receive the same repository object.
		single<LanguageRepository>{
			DefaultLanguageRepository()
		}
		// The unnamed get() calls are resolved by the constructor parameter types, and the
		// singletons below are wired the same way.
		single<RemoteMailService>{ RemoteMailService(get()) }
		single<MailAddressRepository>{ DefaultMailAddressRepository(get(), get()) }
		// This is the single instance that start fetches and collects.
		single<ObserveMailAddressVerifiedUseCase>{ ObserveMailAddressVerifiedUseCase(get()) }
		single<LogoutUseCase>{
			// A singleton, so every AccountEditBloc built below shares one LogoutUseCase.
			LogoutUseCase(get(), get(), get(), get())
		}
		// A factory, so each request gets a new bloc. The caller must pass a NavigationDestination
		// as a Koin parameter. Without one, parameters.get throws when the bloc is requested.
		factory<AccountEditBloc>{ parameters ->
			AccountEditBloc(
				destination = parameters.get<NavigationDestination>(),
				dependencies = get<SettingsDependencies>(),
				mailAddressRepository = get<MailAddressRepository>(),
				imageUpload = get<ImageUpload>(),
				logout = get<LogoutUseCase>(),
				credentialsManager = get<CredentialsManager>(),
			)
		}
		// Takes no parameters, unlike the destination-driven factories. Every argument comes from
		// the container and is matched to the constructor by position.
		factory<ActorSettingsBloc>{ 
			ActorSettingsBloc(
				get<DeveloperSettings>(),
				get<ActorManager>(),
				get<GroupManager>(),
				get<EloNavigation>(),
				get<EloScreens>(),
				get<Settings>(),
				get<EloActivity>(),
				get<EloBuildConfig>(),
				get<LanguageRepository>(),
				get<ConfigManager>(),
				get<IsAccountTransferPossibleUseCase>(),
				get<PreferencesDataStore>(),
				get<UpdateUserConsentInformation>(),
			)
		}
		// Same pattern as AccountEditBloc: a new instance per request, and the
		// NavigationDestination must be supplied by the caller.
		factory<AddLanguageViewModel>{ parameters ->
			AddLanguageViewModel(
				destination = parameters.get<NavigationDestination>(),
				actorManager = get<ActorManager>(),
				languageRepository = get<LanguageRepository>(),
				navigator = get<EloNavigation>(),
			)
		}
		// Requires a NavigationDestination parameter. DialogManager is resolved directly here
		// rather than through SettingsDependencies.
		factory<WelcomeBackViewModel>{ parameters ->
			WelcomeBackViewModel(
				destination = parameters.get<NavigationDestination>(),
				actorManager = get<ActorManager>(),
				navigator = get<EloNavigation>(),
				dialogManager = get<DialogManager>(),
			)
		}
		// This factory backs both the Languages and the RemoveLanguage screens, since both render
		// ActorLanguages. The passed destination is the only per-screen input.
		factory<LanguagesViewModel>{ parameters ->
			LanguagesViewModel(
				destination = parameters.get<NavigationDestination>(),
				actorManager = get<ActorManager>(),
				languageRepository = get<LanguageRepository>(),
				navigator = get<EloNavigation>(),
			)
		}
		// Takes the ApplicationScope binding, so any work it launches there is not tied to the
		// view model's own lifetime.
		factory<EmailAddressVerifiedViewModel>{ parameters ->
			EmailAddressVerifiedViewModel(
				destination = parameters.get<NavigationDestination>(),
				navigator = get<EloNavigation>(),
				mailAddressRepository = get<MailAddressRepository>(),
				applicationScope = get<ApplicationScope>(),
			)
		}
		// Has no parameters and takes four container dependencies by position, so the argument
		// order must match the BlockedUsersBloc constructor.
		factory<BlockedUsersBloc>{
			BlockedUsersBloc(
				get<ActorManager>(),
				get<GroupManager>(),
				get<UserManager>(),
				get<DialogManager>(),
			)
		}
	}
}
