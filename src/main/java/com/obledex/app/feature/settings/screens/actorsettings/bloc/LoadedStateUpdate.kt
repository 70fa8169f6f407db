/*
 * Maps the current screen state to a Loaded state. From Loading it builds the full state from the
 * bloc's settings, config and token plus the constructor values. From Loaded it swaps in only the
 * user, the blocked-users flag, the languages and the account-transfer flag.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState.Loaded
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState.Loading

private class LoadedStateUpdate(
    private val actorUser: User, private val hasBlockedUsers: Boolean, private val bloc: ActorSettingsBloc,
    private val developer: List<Any>, private val languages: List<Language>, private val addCardsLast: Boolean?,
    private val showAccountTransfer: Boolean,
) : suspend (ActorSettingsState) -> ActorSettingsState {

    override suspend fun invoke(currentState: ActorSettingsState) =
        when (currentState) {
            // EloThemes.valueOf throws if the stored theme name matches no constant. The slot
            // after languages starts as null, a null addCardsLast becomes false, and the delay is
            // divided by 1000f, so 2500 becomes 2.5.
            Loading -> Loaded(actorUser, hasBlockedUsers,
                EloThemes.valueOf(bloc.settings.theme),
                bloc.settings.inAppNotifications,
                bloc.settings.onlineUsersOption,
                bloc.settings.maxAudioStreams,
                bloc.settings.musicVolume,
                bloc.settings.effectVolume,
                developer, bloc.config,
                languages, null, bloc.settings.oneWebViewOnly,
                addCardsLast ?: false,
                bloc.settings.webViewInitializationDelay / 1000f,
                bloc.settings.shakeGestureEnabled, bloc.configManager.token.value, showAccountTransfer)
            is Loaded -> currentState.copy(
                actorUser = actorUser, hasBlockedUsers = hasBlockedUsers,
                languages = languages, showAccountTransfer = showAccountTransfer)
        }
}
