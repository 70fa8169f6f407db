package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger

import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first

import org.alvotra.store.store5.Store
import org.alvotra.store.store5.StoreReadRequest
import org.alvotra.store.store5.StoreReadResponse

private val logger: Logger = EloLogger("DefaultGamePackageRepository")

// Reads bypassing the memory cache and waits for the first response carrying data or an error.
suspend fun <Key, Output> Store<Key, Output>.skipMemory(key: Key, refresh: Boolean = false): Output {
    // Loading and NoNewData responses are skipped, so first() gets a data or error response;
    // requireData() throws on an error response.
    return stream(StoreReadRequest.skipMemory(key, refresh))
        .filterNot { it is StoreReadResponse.Loading || it is StoreReadResponse.NoNewData }
        .first()
        .requireData()
}
