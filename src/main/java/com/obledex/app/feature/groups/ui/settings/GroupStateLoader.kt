/*
 * Builds the loaded settings state for a group from the current user, its muting, game package,
 * language and publicity check, then stores it in the view model.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State

internal class GroupStateLoader(private val model: GroupSettingsViewModel) : suspend (Group) -> Unit {
    override suspend fun invoke(group: Group) {
        val user = model.actorManager.actorUser()
        val groupMuting = GroupMuting.valueOf(group, user.userId)
        // Only the first game id is looked up; null or empty ids leave the game null.
        val gamePackage = group.gameIds?.firstOrNull()?.let { model.gamePackageRepository.gamePackage(it) }
        // Falls back to the user's default language when the group sets none.
        val language = group.language ?: user.defaultLanguage

        val selectedLanguage = model.languageRepository.mapLanguages(listOf(language)).firstOrNull()
        val publishGroupDisabled = model.updateGroupPublicity.isDisabled(group)


        model.updateState {
            State.Loaded(
                actorUser = user,
                group = group,
                groupMuting = groupMuting,
                selectedLanguage = selectedLanguage,
                roomGame = gamePackage,
                publishGroupDisabled = publishGroupDisabled

            )
        }
    }
}
