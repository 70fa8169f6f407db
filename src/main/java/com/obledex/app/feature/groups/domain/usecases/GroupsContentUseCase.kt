/*
 * Keeps a shared snapshot of Private, Beta and Public groups paired with their group chats. The
 * constructor watches how many collectors observe the state: the first one starts a pipeline from
 * the group manager, and the last one to leave cancels it. Each new group map restarts the chat
 * stream, filtered to that map's groups. Results land in the state flow that invoke exposes.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.groups.domain.models.GroupsContent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlin.time.Duration.Companion.milliseconds

class GroupsContentUseCase(
   private val applicationScope: ApplicationScope,
   private val chatManager: ChatManager,
   val groupManager: GroupManager
) {

   private val logger: Logger = EloLogger()

   /**
    * Starts null, so invoke's filterNotNull hides it until the first content arrives; the last
    * value survives inactive periods.
    */
   private val state = MutableStateFlow<GroupsContent?>(null)

   private val groupsFlow = groupManager
         .groups
         .filterNotNull()
         .map {
            // Drops every group type other than these three.
            it.filter { (key,_) ->
               key.type == GroupType.Private ||
               key.type == GroupType.Beta    ||
               key.type == GroupType.Public
            }
         }

   init {
      var job : Job? = null
      // Collect groups and chats only while someone observes the state
      state.subscriptionCount
         .map { it > 0 }
         .distinctUntilChanged()
         .onEach { active ->
            job?.cancel()
            // The lambda captures job, and it cancels the old pipeline before launching a new one,
            // so at most one pipeline runs.
            if(active) job = onActive()

         }.launchIn(applicationScope)
   }

   /**
    * Refreshes chats before groups, one after the other.
    */
   suspend fun refresh(){
      chatManager.refresh()
      groupManager.refresh()
   }

   private fun onActive() = groupsFlow
      .transformLatest { groups ->
         val chatIds = groups.map { (key, _) -> ChatId.Group(key) }
         val groupChats : Flow<Pair<Map<Group.Key,Group>,List<Chat>>> = combine(
            flowOf(groups),
            chatManager.streamChats()
               .debounce(250.milliseconds)
               .map { chats ->
                  chats.filter { it.chatId in chatIds }
               }
         ){ groupMap, chats -> groupMap to chats }

         emitAll(groupChats)
      }
      .onEach { (groups,chats) ->
         val content = GroupsContent(
            groups = groups,
            chats = chats.toMap { it.chatId as ChatId.Group }
         )
         // tryEmit on a MutableStateFlow never suspends.
         state.tryEmit(content)
      }
      .launchIn(applicationScope)

   /**
    * Collecting this raises subscriptionCount, which starts the pipeline.
    */
   operator fun invoke() = state.filterNotNull()

}
