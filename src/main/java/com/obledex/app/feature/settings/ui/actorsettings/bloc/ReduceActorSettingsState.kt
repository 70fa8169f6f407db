/*
 * Produces the next actor settings state from freshly gathered inputs. The first load builds a
 * complete Loaded state from these inputs plus the bloc's settings, config and config manager;
 * later calls refresh only the fields that follow the actor.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User

/**
 * Once the state is loaded, the showDailyStreak, developer and addCardsLast arguments are ignored,
 * and every settings-derived field keeps its value from the existing state.
 */
internal suspend fun ActorSettingsBloc.reduceActorSettingsState(
    state: ActorSettingsState,
    actorUser: User,
    hasBlockedUsers: Boolean,
    showDailyStreak: Boolean?,
    developer: List<Any>?,
    languages: List<Language>,
    addCardsLast: Boolean?,
    showAccountTransfer: Boolean,
): ActorSettingsState =
    when (state) {
        // A null showDailyStreak or addCardsLast becomes false. The stored delay is divided by
        // 1000, so 2500 becomes 2.5f. EloThemes.valueOf throws if the stored theme name matches no
        // constant.
        ActorSettingsState.Loading ->
            ActorSettingsState.Loaded(
                actor = actorUser,
                hasBlockedUsers = hasBlockedUsers,
                theme = EloThemes.valueOf(settings.theme),
                inAppNotifications = settings.inAppNotifications,
                showDailyStreak = showDailyStreak ?: false,
                onlineUsersOption = settings.onlineUsersOption,
                maxAudioStreams = settings.maxAudioStreams,
                gameMusicVolume = settings.musicVolume,
                gameEffectVolume = settings.effectVolume,
                vibrations = settings.vibrationsEnabled,
                developer = developer,
                config = config,
                languages = languages,
                oneWebView = settings.oneWebViewOnly,
                addCardsLast = addCardsLast ?: false,
                webViewInitializationDelay = settings.webViewInitializationDelay / 1000f,
                shakeGestureEnabled = settings.shakeGestureEnabled,
                firebaseToken = configManager.token.value,
                showAccountTransfer = showAccountTransfer,
            )

        is ActorSettingsState.Loaded ->
            state.copy(
                actor = actorUser,
                hasBlockedUsers = hasBlockedUsers,
                languages = languages,
                showAccountTransfer = showAccountTransfer,
            )
    }
