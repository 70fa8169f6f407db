/*
 * Drives the actor settings screen. It starts in Loading, and onStart turns each pair of non-null
 * actor and groups values into a full Loaded state, reading most fields from Settings.
 * mapEventToState turns UI events into navigation calls, preference writes, actor updates or
 * copies of the current Loaded state. Most state-changing events read currentState and stop
 * without emitting while it is not Loaded. Settings are written before the matching copy is
 * emitted, so a later rebuild in onStart reads back the values the user just chose.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.domain.usecases.IsAccountTransferPossibleUseCase
import com.obledex.app.core.domain.usecases.UpdateUserConsentInformation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Combines the settings screen state with the side effects its events trigger. Fields marked
 * internal stay reachable from other code in the same module, while the rest are used only here.
 */
class ActorSettingsBloc(
    internal val developerSettings: DeveloperSettings,
    private val actorManager: ActorManager,
    private val groupManager: GroupManager,
    private val navigator: EloNavigation,
    private val eloScreens: EloScreens,
    internal val settings: Settings,
    private val eloActivity: EloActivity,
    internal val config: EloBuildConfig,
    internal val languageRepository: LanguageRepository,
    internal val configManager: ConfigManager,
    private val isAccountTransferPossible: IsAccountTransferPossibleUseCase,
    internal val preferencesDataStore: PreferencesDataStore,
    private val updateUserConsentInformation: UpdateUserConsentInformation
) : Bloc<ActorSettingsState, ActorSettingsEvent>(ActorSettingsState.Loading),
    ScreenViewModel {

    private val logger: Logger = EloLogger()

    /**
     * Property initializers and init blocks run in declaration order, so logger is already
     * assigned when start() runs here.
     */
    init {
        start()
    }

    override fun onStart() {
        // Collection runs inside coroutineScope for as long as that scope lives, so it keeps
        // rebuilding the state on every new actor or groups value.
        coroutineScope.launch {
            // combine emits only after both filtered flows have produced a value, so the state
            // stays Loading until a non-null actor and non-null groups both exist. After that, a
            // change to either one emits a new pair.
            combine(
                actorManager.actorUser.filterNotNull(),
                groupManager.groups.filterNotNull()
            ) { actor, groups -> actor to groups }
                .collectLatest { (actor, groups) ->
                    updateState {
                        // Rebuilds the whole Loaded state on each pair, which replaces any copies
                        // emitted by events with fresh reads from settings. EloThemes.valueOf
                        // needs settings.theme to hold an exact constant name, and SelectTheme
                        // stores event.theme.name for that reason. The stored delay is in
                        // milliseconds: for example, 2500 divided by 1000F gives 2.5 seconds for
                        // the UI. Because collectLatest is used, a newer pair cancels a build that
                        // is still running.
                        ActorSettingsState.Loaded(
                            actor = actor,
                            accountTransferPossible = isAccountTransferPossible(),
                            theme = EloThemes.valueOf(settings.theme),
                            inAppNotifications = settings.inAppNotifications,
                            onlineUsersOption = settings.onlineUsersOption,
                            maxAudioStreams = settings.maxAudioStreams,
                            musicVolume = settings.musicVolume,
                            effectVolume = settings.effectVolume,
                            developerSettings = developerSettings,
                            groups = groups,
                            versionName = config.versionName,
                            supportedLanguages = languageRepository.supportedLanguages,
                            oneWebViewOnly = settings.oneWebViewOnly,
                            addCardsLast = settings.addCardsLast,
                            webViewInitializationDelay = settings.webViewInitializationDelay / 1000F,
                            shakeGestureEnabled = settings.shakeGestureEnabled,
                            privacySettings = eloScreens.isPrivacySettingsAvailable(),
                            consentInformationAvailable = eloScreens.isOptionalConsentInformationAvailable()
                        )
                    }
                }
        }
    }

    /**
     * Returns a cold flow per event. Events that only navigate emit nothing and leave the state
     * unchanged. A return@flow ends the flow without emitting.
     */
    override fun mapEventToState(event: ActorSettingsEvent): Flow<ActorSettingsState> = flow {
        when (event) {
            is ActorSettingsEvent.ProvideFeedback -> eloScreens.gotoProvideFeedback()
            is ActorSettingsEvent.ActorClicked -> navigator.navigate(ScreenName.AccountEdit)

            is ActorSettingsEvent.EloPlusClicked -> {
                // Premium actors are sent to the Play Store, while others open the subscription
                // screen with SettingsPremium as the origin.
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                if (state.actor.premium) {
                    eloScreens.gotoPlayStore(1)
                } else {
                    navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.SettingsPremium)
                }
            }

            is ActorSettingsEvent.RedeemCodeClicked -> navigator.navigate(ScreenName.RedeemCode)
            is ActorSettingsEvent.RateElo -> eloScreens.gotoPlayStore()
            is ActorSettingsEvent.ShowFaq -> eloScreens.gotoFaq()
            is ActorSettingsEvent.ShowPrivacyPolicy -> eloScreens.gotoPrivacyPolicy()
            is ActorSettingsEvent.ShowTermsAndConditions -> eloScreens.gotoTermsAndConditions()

            is ActorSettingsEvent.SelectTheme -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                // The theme is saved by enum name so that onStart's valueOf can read it back. The
                // copy is emitted before eloActivity.restart() so the state already holds the new
                // theme when the restart begins.
                settings.theme = event.theme.name
                emit(state.copy(theme = event.theme))
                eloActivity.restart()
            }

            is ActorSettingsEvent.ChangeInAppNotifications -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                settings.inAppNotifications = event.value
                emit(state.copy(inAppNotifications = event.value))
            }

            is ActorSettingsEvent.EnableAudio -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                // Enabling audio stores 4 streams and disabling it stores 0. The emitted copy
                // reads the value back from settings.
                settings.maxAudioStreams = if (event.enabled) 4 else 0
                emit(state.copy(maxAudioStreams = settings.maxAudioStreams))
            }

            is ActorSettingsEvent.ChangeMusicVolume -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                settings.musicVolume = event.value
                // Emits whatever settings.musicVolume holds after the write, not event.value
                // directly. The same applies to effect volume below.
                emit(state.copy(musicVolume = settings.musicVolume))
            }

            is ActorSettingsEvent.ChangeEffectVolume -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                settings.effectVolume = event.value
                emit(state.copy(effectVolume = settings.effectVolume))
            }

            is ActorSettingsEvent.ShowBlockedUsers -> navigator.navigate(
                ScreenName.BlockedUsers,
                host = NavigationHost.Overlay
            )

            is ActorSettingsEvent.UpdateChatPreference -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                // Sends a single field to actorManager.update, with the key mapped to the enum
                // name. The state then takes the actor it returns rather than patching the old
                // one.
                val actorUser = actorManager.update(
                    mapOf("chatPreference" to event.chatPreference.name)
                )
                emit(state.copy(actor = actorUser))
            }

            is ActorSettingsEvent.UpdateGameChallengePreference -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                val actorUser = actorManager.update(
                    mapOf("gameChallengePreference" to event.preference.name)
                )
                emit(state.copy(actor = actorUser))
            }

            is ActorSettingsEvent.SelectLanguages -> navigator.navigate(
                ScreenName.Languages, host = NavigationHost.Overlay
            )

            is ActorSettingsEvent.UpdateUserStatus -> {
                // Non-premium actors are routed to the subscription screen with the VacationMode
                // origin, and the flow returns before any update is sent.
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                // Changing the status is a premium feature.
                if (state.actor.premium.not()) {
                    navigator.navigate(
                        ScreenName.Subscription,
                        SubscriptionOrigin.VacationMode
                    )
                    return@flow
                }

                // userStatus is nullable, so a null status is passed through as a null map value.
                val actorUser = actorManager.update(
                    mapOf("status" to event.userStatus?.name)
                )
                emit(state.copy(actor = actorUser))
            }

            is ActorSettingsEvent.UpdateOnlineUsersOption -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                settings.onlineUsersOption = event.option
                emit(state.copy(onlineUsersOption = event.option))
            }

            is ActorSettingsEvent.UpdateOneWebView -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                logger.debug { "Setting one web view only: ${event.oneWebView}" }
                settings.oneWebViewOnly = event.oneWebView
                emit(state.copy(oneWebViewOnly = event.oneWebView))
            }

            is ActorSettingsEvent.UpdateAddCardsLast -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                logger.debug { "Setting add cards last: ${event.value}" }

                // Save the user setting.
                coroutineScope.launch {
                    preferencesDataStore.putBoolean(
                        key = "addCardsLast",
                        value = event.value
                    )
                }

                emit(state.copy(addCardsLast = event.value))
            }

            is ActorSettingsEvent.UpdateWebViewInitializationDelay -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                // The delay is shown in seconds and stored in milliseconds.
                settings.webViewInitializationDelay = (event.delay * 1000F).roundToInt()
                emit(state.copy(webViewInitializationDelay = event.delay))
            }

            is ActorSettingsEvent.UpdateShakeGestureEnabled -> {
                val state = currentState as? ActorSettingsState.Loaded ?: return@flow
                logger.debug { "Setting shake gesture enabled: ${event.enabled}" }
                settings.shakeGestureEnabled = event.enabled
                emit(state.copy(shakeGestureEnabled = event.enabled))
            }

            is ActorSettingsEvent.ShowNews -> navigator.navigate(ScreenName.News)
            // ShowAccountTransfer is matched by equality rather than with is, unlike most
            // branches, and only navigates.
            ActorSettingsEvent.ShowAccountTransfer -> navigator.navigate(ScreenName.AccountTransfer)
            // Calls updateUserConsentInformation with true and emits nothing, so the state is
            // unchanged.
            ActorSettingsEvent.ShowUserConsentInformation -> updateUserConsentInformation(true)
            else -> Unit
        }
    }

    /**
     * Wraps a state-transforming callback as an UpdateState event. No branch of mapEventToState
     * matches UpdateState, so there it falls to else and emits nothing.
     */
    override fun mapUpdateStateEvent(
        callback: suspend (ActorSettingsState) -> ActorSettingsState
    ): ActorSettingsEvent = ActorSettingsEvent.UpdateState(callback)
}
