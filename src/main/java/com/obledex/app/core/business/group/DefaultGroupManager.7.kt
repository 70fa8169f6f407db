package com.obledex.app.core.business.group

import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultGroupManager @Inject constructor(
        private val sessionManager: SessionManager,
    ) : GroupManager {
        //region State
        private val _groups = mutableMapOf<Group.Key, Group>()
        /**
         * _groups is a plain map, so reads of it go through this mutex.
         */
        private val mutex = Mutex()

        // Pending commands map <command id, expected event data class>
        private val pendingCommands = ConcurrentHashMap<String, Class<*>>()

        private val _events = MutableSharedFlow<GroupEvent>()
        //endregion

        //region Business logic
        override suspend fun searchGroups(
            searchTerm: String,
            limit: Int,
        ): List<Group> =
            mutex.withLock {
                // A group with a null name never matches, and an empty searchTerm matches every
                // named group.
                _groups.values.filter { group ->
                    group.name?.contains(other = searchTerm, ignoreCase = true) == true
                }.map { group -> group }
            }

        override suspend fun createGroup(
            name: String,
            type: GroupType,
            language: String,
        ): Group {
            val command = RemoteGroupApi.createGroup(
                name = name,
                type = type,
                language = language,
            )

            return invokeCommand<RemoteGroupApi.GroupCreatedData, Group>(command = command) { event ->
                val group = onGroupCreated(group = event.data.group)

                // Emit a group created event
                _events.tryEmit(GroupEvent.GroupCreated(group = group.key))

                group
            }
        }
        //endregion

        // Registers the command as pending, sends it on the IO dispatcher, waits for
        // its event and hands the typed event to [block]. The command is always
        // removed from the pending map afterwards.
        private suspend inline fun <reified T : Any, R> invokeCommand(
            command: Command,
            persist: Boolean = false,
            block: (TypedEvent<T>) -> R,
        ): R {
            try {
                // Registered before the send, so the entry exists for the whole call; a repeated
                // command id overwrites the earlier entry and the first finally removes it for
                // both.
                pendingCommands[command.commandId] = T::class.java

                val event = withContext(Dispatchers.IO) {
                    val event = sessionManager.invoke(command, persist, T::class)
                    // T is reified, so this cast is checked and throws ClassCastException when the
                    // data has another type; the finally still clears the entry.
                    TypedEvent(event, event.data as T)
                }

                return block(event)
            } finally {
                pendingCommands.remove(command.commandId)
            }
        }
}
