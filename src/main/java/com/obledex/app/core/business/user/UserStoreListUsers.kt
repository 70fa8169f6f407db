/*
 * Looks up several users at once: one parallel store read per id, each ending with the first
 * settled response.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.datastore.fetch
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal suspend fun UserStore.listUsers(
    userIds: Collection<String>,
    fetchMode: FetchMode
): List<Deferred<User?>> =
    coroutineScope {
        // Results keep the collection's iteration order, and duplicate ids get separate reads;
        // coroutineScope waits for every child, so each returned Deferred is already complete.
        userIds.map { userId ->
            async {
                // Skipping Loading and NoNewData makes first() take data or an error, which
                // dataOrNull turns into null.
                store.stream(StoreReadRequest.fetch(userId, fetchMode))
                    .filterNot { it is StoreReadResponse.Loading || it is StoreReadResponse.NoNewData }
                    .map { it.dataOrNull() }
                    .first()
            }
        }
    }
