/*
 * Decides whether the actor may post in a group chat and returns a GroupSendMessageEnabled. The
 * decision uses the group type, the actor's role, the configured post limit and the messages
 * already loaded in the chat state. Public groups also need a verified mail address from the
 * repository.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.groups.domain.models.GroupSendMessageEnabled
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import kotlin.time.Duration.Companion.days

class GroupSendMessageEnabledUseCase(
    private val mailAddressRepository: MailAddressRepository
) {
    suspend operator fun invoke(
        group: Group,
        loadedState: ChatState.Loaded,
        chatPostLimit: AppConfiguration.ChatPostLimit?
    ): GroupSendMessageEnabled {
        val verifiedMail = if (group.publicGroupType == null) {
            true // never check for verified mail if group is not public
        } else {
            mailAddressRepository.getMailAddress()?.verified == true
        }
        // Order matters: the missing limit is checked before the role. So when no limit is
        // configured, team members and mentors in a public group still depend on mail
        // verification; with a limit, they skip both checks.
        return if (chatPostLimit == null) {
            // no chat post limits set in configuration
            GroupSendMessageEnabled(true, false, verifiedMail)
        } else if (loadedState.actor.role == UserRole.TeamMember || loadedState.actor.role == UserRole.Mentor) {
            // team members and mentors are not limited
            GroupSendMessageEnabled(true, false, true)
        } else {
            val userId = loadedState.actor.userId
            // Cut-off one day before now; messages fed at or after it count toward the limit.
            val minFedInstant = EloClock.currentTimeMillis() - 1.days.inWholeMilliseconds
            // Sums the actor's individual messages from the last day across the loaded
            // ChatMessageItems. A missing fedTime is treated as 0, so that message never counts.
            val recentGroupMessages = loadedState.items.asSequence()
                .filterIsInstance<ChatMessageItem>()
                .filter { it.senderUserId == userId }
                .map { item -> item.messages.count { (it.fedTime?.time ?: 0) >= minFedInstant } }
                .sum()
            // With a limit of 3, two recent messages give enabled and a true second flag, meaning
            // one post is left. Three messages give disabled and false. A limit of 1 never sets
            // the second flag.
            GroupSendMessageEnabled(
                verifiedMail && (recentGroupMessages < chatPostLimit.limit),
                (chatPostLimit.limit > 1) && (recentGroupMessages == chatPostLimit.limit - 1),
                verifiedMail
            )
        }
    }
}
