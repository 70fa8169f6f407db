package com.obledex.app.core.business.group

import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.RemoteGroupApi.GroupCreatedData
import com.obledex.app.core.business.group.RemoteGroupApi.GroupDeletedData
import com.obledex.app.core.business.group.RemoteGroupApi.GroupUpdatedData
import com.obledex.app.core.business.group.RemoteGroupApi.MemberAddedData
import com.obledex.app.core.business.group.RemoteGroupApi.MemberRemovedData
import com.obledex.app.core.business.group.RemoteGroupApi.MemberUpdatedData
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.onSessionChanged
import com.obledex.app.core.utils.AgingLruCache
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class DefaultGroupManager(
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    eloActivity: EloActivity,
    applicationScope: ApplicationScope

): GroupManager {
    private companion object {
        private const val NAMESPACE = "groups"
        private const val NAMESPACE_VERSION = 2

        /**
         * Joins the type name and group id with a colon, for example type A and id 7 give "A:7".
         */
        private val Group.keyAsString: String
            get() = type.name + ":" + groupId
    }
    private val logger = EloLogger()
    private val _groups = ConcurrentHashMap<Group.Key, Group>()
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()
    private val groupCache = AgingLruCache<Group.Key, Group>(50, 1.minutes)
    // Locked until the stored groups have been loaded
    private val mutex = Mutex(true)
    private val dataDao = ObjectBoxDao(NAMESPACE)
    private val _events = EventChannel<GroupEvent>()
    override val events: Flow<GroupEvent>
        get() = _events.asSharedFlow()
    override val groups = MutableStateFlow<Map<Group.Key, Group>?>(null)

    init {
        logger.debug { "init" }
        applicationScope.launch {
            // The version flag goes to initializeGroups along with the stored groups.
            val versionChanged = dataDao.initialize(NAMESPACE_VERSION)
            initializeGroups(actorManager.actorUser().userId, dataDao.all<Group>(), versionChanged)
            // Unlocked only after the stored groups are applied, so anything waiting on the mutex
            // never sees a half-loaded state.
            mutex.unlock()
            // Runs on each session change, but listening only starts when the session is
            // Available.
            sessionManager.onSessionChanged(this) { sessionState ->
                when (sessionState) {
                    is SessionManager.SessionState.Available -> {
                        listenForEvents()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * collect suspends for as long as the event flow stays active, so this call does not return
     * after one event.
     */
    private suspend fun listenForEvents() {
        sessionManager.events.collect { event ->
            if (event.data is MemberRemovedData) {
                logger.debug { "Received member removed event: $event" }
            }
            handleEvent(event)
        }
    }

    private suspend fun handleEvent(event: Event?) {
        // Prevent processing echoed events
        if (pendingCommands[event?.commandReference ?: ""] == event?.javaClass) {
            return
        }

        when (val eventData = event?.data) {
            is MemberAddedData -> onGroupMemberAdded(eventData)
            is MemberUpdatedData -> onGroupMemberUpdated(eventData)
            is MemberRemovedData -> onGroupMemberRemoved(eventData)
            is GroupCreatedData -> onGroupCreated(eventData.group)
            is GroupUpdatedData -> onGroupUpdated(eventData.group)
            is GroupDeletedData -> onGroupDeleted(eventData.groupId, eventData.type)
            else -> {
                // Do nothing
            }
        }
    }

}
