/*
 * Shows a debug match for the current user. Before that, it collects the members of the
 * recent-opponent groups, looks those users up, and requests the game of the week. DebugGameHelper
 * then loads and shows the match.
 */
package com.obledex.app.application

import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.game.impl.DebugGameHelper
import org.koin.core.component.get

internal class ShowDebugMatchOffer(
    private val owner: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        // Without a user id, none of the later steps run.
        val userId = owner.settings.userId ?: return
        val groupManager = owner.get<GroupManager>()
        // Other members of recent-opponent groups, excluding the current user
        val memberIds =
            groupManager
                .listGroups(GroupType.RecentOpponent)
                .map { it.memberUserIds }
                .flatten()
                .shuffled()
                .filter { it != userId }
        // Users are requested in shuffled order, and an id that appears in several groups is
        // passed once per group.
        owner.application.userManager
            .usersByUserId(memberIds)
        owner.application.challengeManager.gameOfTheWeek()
        DebugGameHelper().loadAndShowDebugMatch(userId)
    }
}
