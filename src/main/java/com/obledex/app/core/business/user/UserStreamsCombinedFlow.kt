/*
 * Merges several nullable user flows into one flow of user lists; output starts only after every
 * source has emitted once.
 */
package com.obledex.app.core.business.user

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

private class UserStreamsCombinedFlow(
    private val flowArray: Array<Flow<User?>>
) : Flow<List<User>> {

    override suspend fun collect(collector: FlowCollector<List<User>>) {
        combineTransform<User?, List<User>>(*flowArray) {
            val nullablePlayers: Array<User?> = it
            // Order follows flowArray, minus null slots: [A, null, B] gives [A, B].
            val noNulls = nullablePlayers.filterNotNull()
            val users = noNulls.toList()
            emit(users)
        }.collect(collector)
    }
}
