/*
 * Chooses which lifecycle states to follow for a user. With no user, it emits the single state
 * Started and completes. Otherwise, it forwards every state of the application lifecycle.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class ChatManagerStartLifecycleFlatMap(
    private val manager: DefaultChatManager,
) {

    suspend fun FlowCollector<EloLifecycle.State>.invoke(user: User?) {
        if (user == null) {
            emitAll(flowOf(EloLifecycle.State.Started))
        } else {
            emitAll(manager.applicationLifecycle)
        }
    }
}
