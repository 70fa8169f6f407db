/*
 * Turns the store's response stream for one user into a flow of User values, dropping loading and
 * no-new-data states.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.datastore.fetch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.mapNotNull
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse

/**
 * Unlike listUsers, this keeps emitting after the first value; error responses go to requireData
 * rather than becoming null.
 */
internal fun UserStore.streamUser(userId: String, fetchMode: FetchMode): Flow<User> =
    store.stream(StoreReadRequest.fetch(userId, fetchMode))
        .filterNot { it is StoreReadResponse.Loading || it is StoreReadResponse.NoNewData }
        .mapNotNull { it.requireData() }
