/*
 * Builds the loaded settings state from the actor and their groups, and pushes it through the
 * bloc. It works out whether the actor has blocked anyone, builds developer options only when a
 * build or role check allows it, maps the actor's languages, and reads one stored preference. All
 * of these are gathered before a single Loaded value replaces the bloc's state.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import com.obledex.app.core.CoreModule
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserRole
import kotlinx.coroutines.flow.first

/**
 * Builds the loaded actor settings state from the current actor and their groups.
 *
 * @param bloc The [ActorSettingsBloc] instance that this handler delegates to.
 */
internal class OnStartActorHandler(private val bloc: ActorSettingsBloc){
    /**
     * Suspends because it reads the preferences data store. The pair's second part supplies only
     * the group values, so its keys are ignored.
     */
    suspend fun handle(value: Pair<User, Map<Group.Key, Group>>) {
        val actor = value.first
        // Only whether this result is empty reaches the state, and the ids themselves are dropped.
        val blockedTeamUserIds = value.second.values.blacklist(actor.userId)
        val hasBlockedUsers = blockedTeamUserIds.isNotEmpty()
        // Developer options are only built for debug builds, team members or non-live apps
        val developer = if (bloc.config.isDebuggable || actor.role == UserRole.TeamMember || !bloc.config.isLiveApp)
            // The rebuild callback is set on the shared developerSettings object before build
            // runs, so the built options can call back into the bloc.
            bloc.developerSettings.also {
                it.rebuildCallback = bloc::callDeveloperRebuildCallback
            }.build(bloc.coroutineScope) else null
        val languages = bloc.languageRepository.mapLanguages(actor.languages)
        val showAccountTransfer = bloc.isAccountTransferPossible(actor)
        // first() takes the current snapshot and does not keep collecting. A missing key yields
        // null, which becomes false below.
        val addCardsLast = bloc.preferencesDataStore.data.first()[CoreModule.addCardsLastKey]

        bloc.updateState {
            // patchNotes and firebaseToken are not passed, so each new state resets them to null.
            ActorSettingsState.Loaded(
                actor = actor,
                hasBlockedUsers = hasBlockedUsers,
                theme = theme,
                inAppNotifications = inAppNotifications,
                onlineUsersOption = onlineUsersOption,
                maxAudioStreams = maxAudioStreams,
                gameMusicVolume = gameMusicVolume,
                gameEffectVolume = gameEffectVolume,
                developer = developer,
                config = bloc.config,
                languages = languages,
                oneWebView = oneWebView,
                addCardsLast = addCardsLast ?: false,
                webViewInitializationDelay = webViewInitializationDelay,
                shakeGestureEnabled = shakeGestureEnabled,
                showAccountTransfer = showAccountTransfer
            )
        }
    }
}
