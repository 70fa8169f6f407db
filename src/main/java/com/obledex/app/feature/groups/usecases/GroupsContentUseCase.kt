/*
 * Builds a combined view of groups and their chats, observing sources only while something
 * collects it. The init block watches the subscriber count of a shared state flow and starts or
 * cancels one collection job when it crosses zero. That job filters groups by type, re-emits them
 * on chat events, lists the matching chats and publishes both together.
 */
package com.obledex.app.feature.groups.usecases

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.groups.domain.models.GroupsContent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

internal class GroupsContentUseCase(
    private val applicationScope: ApplicationScope,
    private val groupManager: GroupManager,
    private val chatManager: ChatManager,
) {

    /**
     * Stays null until the first load, and keeps its last value after collection stops.
     */
    private val data = MutableStateFlow<GroupsContent?>(null)

    init {
        var job: Job? = null

        // Groups are only observed while someone subscribes to the data.
        data.subscriptionCount
            .map { it > 0 }
            .distinctUntilChanged()
            .onEach {
                // Cancelling on every flip means at most one collection job runs at a time.
                job?.cancel()
                if (it) {
                    job = onActive()
                }
            }.launchIn(applicationScope)
    }

    private fun onActive() =
        groupManager.groups.filterNotNull().map {
            it.filter { (group, _) -> group.type == GroupType.Private || group.type == GroupType.Beta || group.type == GroupType.Public }
        }
            .transformLatest { groups ->
                emit(groups)
                // Each chat event re-sends the same groups so their chats are listed again; newer
                // groups cancel this collect.
                chatManager.events.collect { emit(groups) }
            }
            .onEach { groups ->
                chatManager.listChats(groups.keys.map { ChatId.Group(it) }).let { chats ->
                    data.tryEmit(
                        GroupsContent(
                            groups = groups,
                            chats = chats.toMap { it.chatId as ChatId.Group }
                        )
                    )
                }
            }
            .launchIn(applicationScope)

    /**
     * Filtering null makes collectors wait for the first loaded content.
     */
    operator fun invoke(): Flow<GroupsContent> = data.filterNotNull()
}
