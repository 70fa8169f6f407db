/*
 * Translates a FetchMode into a Store5 read request and collapses a store's response stream into
 * one suspended value.
 */
package com.obledex.app.core.datastore

import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse

/**
 * Fresh bypasses cached data, Cached reads without refreshing, and Refresh serves cached data
 * while also asking the fetcher for new data.
 */
fun <Key: Any> StoreReadRequest.Companion.fetch(
    key: Key,
    fetchMode: FetchMode
): StoreReadRequest<Key> = when (fetchMode) {
    FetchMode.Fresh -> fresh(key)
    FetchMode.Cached -> cached(key, false)
    FetchMode.Refresh -> cached(key, true)
}

/**
 * Suspends until the first response that is neither Loading nor NoNewData, then unwraps it with
 * requireData, which throws if that response is an error.
 */
suspend fun <Key: Any, Output: Any> Store<Key, Output>.fetch(
    key: Key,
    fetchMode: FetchMode = FetchMode.Cached
): Output = stream(
    request = when (fetchMode) {
        FetchMode.Fresh -> StoreReadRequest.fresh(key = key)
        FetchMode.Cached -> StoreReadRequest.cached(key = key, refresh = false)
        FetchMode.Refresh -> StoreReadRequest.cached(key = key, refresh = true)
    }
).filterNot { it is StoreReadResponse.Loading }.filterNot { it is StoreReadResponse.NoNewData }.first().requireData()
