/*
 * Gathers one user's settings data and folds it into the bloc state with a single `updateState`
 * call. It derives blocked-user status from the groups and builds developer options only when
 * allowed. It also maps the user's languages, checks account transfer and reads one preferences
 * snapshot before reducing.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import com.obledex.app.core.CoreModule
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.feature.dailystreak.DailyStreakModule

import kotlinx.coroutines.flow.first

internal suspend fun ActorSettingsBloc.loadActorSettings(dataSet: Pair<User, Map<Group.Key, Group>>) {
    val (user, groups) = dataSet
    // True when `blacklist` over all groups for this user's id yields any entry; an empty group
    // map gives false.
    val hasBlockedUsers = groups.values.blacklist(user.userId).isNotEmpty()
    // Developer options are offered in debug builds, to team members and outside the live app.
    val developer = if (config.isDebuggable || user.role == UserRole.TeamMember || !config.isLiveApp) {
        developerSettings.setRebuildCallback {
            // On a developer-settings rebuild, this event re-applies `withDeveloperSettings` to a
            // Loaded state only. It throws if no event mapper is defined.
            val event = mapUpdateStateEvent { state -> (state as? ActorSettingsState.Loaded)?.let { withDeveloperSettings(it) } }
                ?: throw IllegalArgumentException("no update state event defined")
            add(event)
        }
        developerSettings.build(coroutineScope)
    } else null
    val languages = languageRepository.mapLanguages(user.languages)
    val showAccountTransfer = isAccountTransferPossible(user)
    
    // `first()` takes a single snapshot, so later preference changes do not reach this load. Keys
    // that were never set read as null.
    val preferences = preferencesDataStore.data.first()
    val addCardsLast = preferences[CoreModule.addCardsLastKey]
    val showDailyStreak = preferences[DailyStreakModule.showDailyStreakKey]
    
    updateState { state ->
        reduceActorSettingsState(
            state = state,
            actorUser = user,
            hasBlockedUsers = hasBlockedUsers,
            showDailyStreak = showDailyStreak,
            developer = developer,
            languages = languages,
            addCardsLast = addCardsLast,
            showAccountTransfer = showAccountTransfer
        )
    }
}
