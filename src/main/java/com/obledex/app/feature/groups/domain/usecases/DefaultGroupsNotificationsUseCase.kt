package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.feature.news.domain.repository.NewsManager
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * Counts the group chats with unread messages, the groups that invite the actor and the unread
 * news of the device's language, anew on each change of the actor, the groups' content or the
 * news. Null until the first count; shared by every collector while one is subscribed.
 */
class DefaultGroupsNotificationsUseCase(
    private val newsManager: NewsManager,
    private val applicationScope: ApplicationScope,
    private val actorManager: ActorManager,
    private val groupsContentUseCase: GroupsContentUseCase,
    private val configManager: ConfigManager,
) : GroupsNotificationsUseCase {

    private val notifications: StateFlow<GroupsNotifications?> = combine(
        actorManager.actorUser.filterNotNull(),
        groupsContentUseCase(),
        newsManager.news,
    ) { actor, content, _ ->
        GroupsNotifications(
            unreadChats = content.chats.values.count { it.hasUnreadMessages },
            roomInvitations = content.groups.values.count { group ->
                group.members.any { it.userId == actor.userId && it.role == MemberRole.Invitee }
            },
            unreadNews = newsManager.listNews(Locale.getDefault()).count { it.readTime == null },
        )
    }.stateIn(applicationScope, SharingStarted.WhileSubscribed(), null)

    override fun invoke(): Flow<GroupsNotifications?> = notifications
}
