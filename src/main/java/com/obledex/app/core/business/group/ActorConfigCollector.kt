/*
 * Refreshes groups each time the actor user or the activity configuration emits a non-null value,
 * once both have emitted at least once.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.android.lifecycle.EloActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal class ActorConfigCollector(private val manager: DefaultGroupManager, private val activity: EloActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope, groupId: String?): Unit {
        // collectLatest cancels a refresh that is still running when a newer value arrives, so
        // only the latest change runs to completion.
        return (CombinedActorFlow(arrayOf<Flow<Any?>>(manager.actorManager.actorUser.filterNotNull(), activity.configuration.filterNotNull()))).collectLatest { GroupsRefreshAction(manager).invoke(it) }
    }
}
