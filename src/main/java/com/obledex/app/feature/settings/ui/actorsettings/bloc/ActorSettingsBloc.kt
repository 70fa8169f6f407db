/*
 * Backs the actor settings screen by turning user events into state changes, stored settings,
 * account updates and navigation. After start, it watches the actor and group streams together and
 * reloads the screen data each time a non-null pair changes. Each event maps to its own flow.
 * Editing events act only when the current state is Loaded: they write the new value to settings,
 * the preferences store or the actor, then emit a copy of that state. Navigation and link events
 * only call the navigator or screen helpers and emit nothing.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.domain.usecases.IsAccountTransferPossibleUseCase
import com.obledex.app.core.domain.usecases.UpdateUserConsentInformation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent.*
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState.Loaded
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlin.math.roundToInt

/**
 * The state starts as Loading and only becomes Loaded through the data-loading path in onStart, so
 * every edit handler below depends on that load having happened.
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
  internal val isAccountTransferPossible: IsAccountTransferPossibleUseCase,
  internal val preferencesDataStore: PreferencesDataStore,
  private val updateUserConsentInformation: UpdateUserConsentInformation,
): Bloc<ActorSettingsState, ActorSettingsEvent>(ActorSettingsState.Loading), ScreenViewModel {
  /**
   * Property initializers run in declaration order, so the logger already exists when the init
   * block below calls start().
   */
  private val logger: Logger = EloLogger()

  /**
   * Starting from the initializer means the work begins as soon as the bloc is built, so every
   * constructor dependency must be ready by then.
   */
  init {
    start()
  }

  /**
   * Wraps a state-transforming callback in an UpdateState event, so outside updates travel through
   * the same event path as user actions.
   */
  override fun mapUpdateStateEvent(
    callback: suspend (ActorSettingsState) -> ActorSettingsState?,
  ): ActorSettingsEvent = UpdateState(callback)

  override fun onStart() {
    coroutineScope.launch {
      // combine waits until both filtered streams have a value, then pairs the latest of each.
      // collectLatest cancels an unfinished loadActorSettings when a newer pair arrives, so only
      // the newest actor and group data is loaded.
      combine(
        actorManager.actorUser.filterNotNull(),
        groupManager.groups.filterNotNull(),
      ) { actor, groups ->
        actor to groups
      }.collectLatest { dataSet ->
        loadActorSettings(dataSet)
      }
    }
  }

  override fun mapEventToState(event: ActorSettingsEvent): Flow<ActorSettingsState> = when (event) {
    is SelectTheme -> flow {
      // If the state is not Loaded, the flow ends without emitting, so the event is dropped while
      // data is still loading. The same guard appears in every editing handler.
      val state = currentState as? Loaded ?: return@flow
      settings.theme = event.theme.name
      // The new theme is stored and emitted before the activity restarts.
      emit(state.copy(theme = event.theme))
      eloActivity.restart()
    }
    is ActorClicked -> flow {
      navigator.navigate(ScreenName.AccountEdit)
    }
    is EloPlusClicked -> flow {
      val state = currentState as? Loaded ?: return@flow
      // Premium actors go to the Play Store, and everyone else is sent to the subscription screen
      // with a settings-premium origin.
      if (state.actor.premium) {
        eloScreens.gotoPlayStore(1)
      } else {
        navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.SettingsPremium)
      }
    }
    is RedeemCodeClicked -> flow {
      navigator.navigate(ScreenName.RedeemCode)
    }
    is ProvideFeedback -> flow {
      eloScreens.gotoProvideFeedback()
    }
    is RateElo -> flow {
      eloScreens.gotoPlayStore()
    }
    is ShowFaq -> flow {
      eloScreens.gotoFaq()
    }
    is ShowPrivacyPolicy -> flow {
      eloScreens.gotoPrivacyPolicy()
    }
    is ShowTermsAndConditions -> flow {
      eloScreens.gotoTermsAndConditions()
    }
    is ChangeInAppNotifications -> flow {
      val state = currentState as? Loaded ?: return@flow
      settings.inAppNotifications = event.value
      emit(state.copy(inAppNotifications = event.value))
    }
    is UpdateShowDailyStreak -> flow {
      val state = currentState as? Loaded ?: return@flow
      // The daily-streak flag goes to the preferences data store instead of settings, and the
      // state is updated once the edit call returns.
      preferencesDataStore.edit { settings ->
        updateShowDailyStreakPreference(settings, event)
      }
      emit(state.copy(showDailyStreak = event.value))
    }
    is EnableAudio -> flow {
      val state = currentState as? Loaded ?: return@flow
      // The toggle becomes a stream count: enabled gives 4 and disabled gives 0. The emitted value
      // is read back from settings rather than taken from the event.
      settings.maxAudioStreams = if (event.enabled) 4 else 0
      emit(state.copy(maxAudioStreams = settings.maxAudioStreams))
    }
    is ChangeMusicVolume -> flow {
      val state = currentState as? Loaded ?: return@flow
      settings.musicVolume = event.value
      emit(state.copy(gameMusicVolume = settings.musicVolume))
    }
    is ChangeEffectVolume -> flow {
      val state = currentState as? Loaded ?: return@flow
      settings.effectVolume = event.value
      emit(state.copy(gameEffectVolume = settings.effectVolume))
    }
    is EnableVibrations -> flow {
      val state = currentState as? Loaded ?: return@flow
      settings.vibrationsEnabled = event.enabled
      emit(state.copy(vibrations = settings.vibrationsEnabled))
    }
    is ShowBlockedUsers -> flow {
      navigator.navigate(ScreenName.BlockedUsers, host = NavigationHost.Overlay)
    }
    is UpdateChatPreference -> flow {
      val state = currentState as? Loaded ?: return@flow
      // The preference's enum name is sent under a fixed key, and the actor returned by the update
      // replaces the one in state.
      val chatPreferenceUpdate = mapOf("chatPreference" to event.chatPreference.name)
      val user = actorManager.update(chatPreferenceUpdate)
      emit(state.copy(actor = user))
    }
    is UpdateGameChallengePreference -> flow {
      val state = currentState as? Loaded ?: return@flow
      val gameChallengePreferenceUpdate = mapOf("gameChallengePreference" to event.preference.name)
      val user = actorManager.update(gameChallengePreferenceUpdate)
      emit(state.copy(actor = user))
    }
    is SelectLanguages -> flow {
      navigator.navigate(ScreenName.Languages, host = NavigationHost.Overlay)
    }
    is UpdateUserStatus -> flow {
      val state = currentState as? Loaded ?: return@flow
      // Non-premium actors are sent to the subscription screen with the vacation-mode origin, and
      // no status update is sent.
      if (!state.actor.premium) {
        navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.VacationMode)
        return@flow
      }
      val status = event.userStatus
      // A null userStatus sends the key with a null value.
      val statusUpdate = mapOf("status" to status?.name)
      val user = actorManager.update(statusUpdate)
      emit(state.copy(actor = user))
    }
    is UpdateOnlineUsersOption -> flow {
      val state = currentState as? Loaded ?: return@flow
      settings.onlineUsersOption = event.option
      emit(state.copy(onlineUsersOption = event.option))
    }
    is UpdateOneWebView -> flow {
      val state = currentState as? Loaded ?: return@flow
      logger.debug {
        "updating oneWebViewOnly to ${event.oneWebView}"
      }
      settings.oneWebViewOnly = event.oneWebView
      emit(state.copy(oneWebView = event.oneWebView))
    }
    is UpdateAddCardsLast -> flow {
      val state = currentState as? Loaded ?: return@flow
      logger.debug {
        "updating addCardsLast to ${event.value}"
      }
      // Saving runs in a separate coroutine, so the new value is emitted without waiting for the
      // save to finish.
      coroutineScope.launch {
        saveAddCardsLast(event)
      }
      emit(state.copy(addCardsLast = event.value))
    }
    is UpdateWebViewInitializationDelay -> flow {
      val state = currentState as? Loaded ?: return@flow
      // Settings keep an integer scaled by 1000, while the state keeps the event's original value;
      // for example, 0.75 is stored as 750 and 1.2345 is rounded to 1235.
      settings.webViewInitializationDelay = (event.delay * 1000).roundToInt()
      emit(state.copy(webViewInitializationDelay = event.delay))
    }
    is UpdateShakeGestureEnabled -> flow {
      val state = currentState as? Loaded ?: return@flow
      logger.debug {
        "updating shakeGestureEnabled to ${event.enabled}"
      }
      settings.shakeGestureEnabled = event.enabled
      emit(state.copy(shakeGestureEnabled = event.enabled))
    }
    is ShowNews -> flow {
      navigator.navigate(ScreenName.News)
    }
    // Matched by equality rather than by type, so this event is a single object.
    ShowAccountTransfer -> flow {
      navigator.navigate(ScreenName.AccountTransfer)
    }
    ShowUserConsentInformation -> flow {
      // Calls the consent use case with true and emits no state.
      updateUserConsentInformation(true)
    }
    else -> emptyFlow()
  }
}
