/*
 * Builds the loaded settings state from a group. It looks up the acting user, their muting status,
 * the first game's package, the display language and whether publishing is disabled. It then hands
 * all of these to the model's updateState through LoadedStateLambda.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.Group
import com.obledex.app.feature.groups.domain.models.GroupMuting

/**
 * Gathers everything the settings screen shows for
 * the group and moves to the loaded state.
 */
internal class GroupLoadLambda(
    private val model: GroupSettingsViewModel
) : suspend (Group) -> Unit {
    override suspend fun invoke(group: Group) {
        val actor = model.actorManager.actorUser()
        val groupMuting = GroupMuting.valueOf(group, actor.userId)

        // Only the first game id is used; a null or empty list leaves roomGame null and skips the
        // repository lookup.
        val mainGameId = group.gameIds?.firstOrNull()
        val roomGame = mainGameId?.let { id -> model.gamePackageRepository.gamePackage(id) }

        // A group without its own language falls back to the actor's default language.
        val languageKey = group.language ?: actor.defaultLanguage
        val language = model.languageRepository.mapLanguages(listOf(languageKey)).firstOrNull()

        val publishGroupDisabled = model.updateGroupPublicity.isDisabled(group)
        model.updateState(LoadedStateLambda(actor, group, groupMuting, language, roomGame,
            publishGroupDisabled))
    }
}
