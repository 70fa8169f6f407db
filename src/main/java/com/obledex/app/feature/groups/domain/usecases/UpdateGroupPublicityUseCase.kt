/*
 * Opens or closes a group and reports why opening may be blocked. invoke loads the group, fills in
 * a missing language from the acting user, checks the user's limit of open groups when opening,
 * then writes the openGroup attribute. isDisabled recomputes the same count and limit, adds checks
 * on mail verification and experience level, and returns only the first reason found.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.feature.groups.domain.models.PublishGroupDisabled
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository

class UpdateGroupPublicityUseCase(
    private val groupManager: GroupManager,
    private val actorManager: ActorManager,
    private val configManager: ConfigManager,
    private val mailAddressRepository: MailAddressRepository,
) {
    suspend operator fun invoke(groupKey: Group.Key, openGroup: Boolean): Group {
        // Throws IllegalArgumentException when no group matches the key's id and type.
        var group = requireNotNull(groupManager.getGroup(groupId = groupKey.id, groupType = groupKey.type))
        val user = actorManager.actorUser()

        // set group language to user default if not set
        if (group.language == null) {
            group = groupManager.setGroupLanguage(groupKey.id, groupKey.type, user.defaultLanguage)
        }

        if (openGroup) {
            val groups = groupManager.groups()
            // Counts groups owned by the actor whose openGroup attribute is true; groups lacking
            // an owner or attributes are not counted.
            val ownPublished = groups.values.count { it.owner?.userId == user.userId && it.attributes?.openGroup == true }
            // Falls back to 3 when the configuration has no limits or no publishedGroups value.
            val max = configManager.appConfiguration.limits?.publishedGroups ?: 3
            // With max 3 and three own open groups, 3 < 3 fails and require throws; closing a
            // group skips this check.
            require(ownPublished < max) { "already published more than $max groups" }
        }

        return groupManager.updateGroupAttributes(group, mapOf("openGroup" to openGroup))
    }

    suspend fun isDisabled(group: Group): PublishGroupDisabled? {
        val mailAddress = mailAddressRepository.getMailAddress()
        val actorVerified = mailAddress?.verified == true

        val user = actorManager.actorUser()
        val groups = groupManager.groups()
        val ownPublished = groups.values.count { it.owner?.userId == user.userId && it.attributes?.openGroup == true }
        val max = configManager.appConfiguration.limits?.publishedGroups ?: 3

        // Reasons are added in priority order and only the first is returned, so an unverified
        // address hides the other two; null means nothing blocks publishing.
        return buildList {
            if (!actorVerified) {
                add(PublishGroupDisabled.ActorNotVerified)
            }

            val isAlreadyPublished = group.attributes?.openGroup == true
            // Any experience level other than Default blocks a group that is not yet open.
            if (!isAlreadyPublished && user.experienceLevel != UserExperienceLevel.Default) {
                add(PublishGroupDisabled.ExperienceLevelTooLow)
            }

            if (!isAlreadyPublished && ownPublished >= max) {
                add(PublishGroupDisabled.LimitReached(limit = max))
            }
        }.firstOrNull()
    }
}
