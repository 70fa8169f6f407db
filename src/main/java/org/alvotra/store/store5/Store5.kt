/*
 * Bridge to Store5 (the served org.mobilenativefoundation.store:store5) under the names this package gives it.
 * Fetcher and MemoryPolicy are the library's own types; Store, StoreBuilder, SourceOfTruth, StoreReadRequest and
 * StoreReadResponse forward to the library's, as a type alias can't carry their nested classes and companions.
 */
package org.alvotra.store.store5

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.mobilenativefoundation.store.store5.StoreReadResponse as Response

typealias Fetcher<Key, Network> = org.mobilenativefoundation.store.store5.Fetcher<Key, Network>
typealias MemoryPolicy<Key, Value> = org.mobilenativefoundation.store.store5.MemoryPolicy<Key, Value>

class StoreReadRequest<Key : Any> private constructor(internal val request: org.mobilenativefoundation.store.store5.StoreReadRequest<Key>) {
    companion object {
        fun <Key : Any> fresh(key: Key) = StoreReadRequest(org.mobilenativefoundation.store.store5.StoreReadRequest.fresh(key))
        fun <Key : Any> cached(key: Key, refresh: Boolean) =
            StoreReadRequest(org.mobilenativefoundation.store.store5.StoreReadRequest.cached(key, refresh))
        fun <Key : Any> skipMemory(key: Key, refresh: Boolean) =
            StoreReadRequest(org.mobilenativefoundation.store.store5.StoreReadRequest.skipMemory(key, refresh))
    }
}

sealed class StoreReadResponse<out Output> {
    data object Initial : StoreReadResponse<Nothing>()
    data object Loading : StoreReadResponse<Nothing>()
    data object NoNewData : StoreReadResponse<Nothing>()
    data class Data<out Output>(val value: Output) : StoreReadResponse<Output>()
    class Error(internal val response: Response.Error) : StoreReadResponse<Nothing>()

    /** The data, or the error's exception; throws NullPointerException when there is neither. */
    fun requireData(): Output = when (this) {
        is Data -> value
        is Error -> response.requireData()
        else -> throw NullPointerException("there is no data in $this")
    }

    fun dataOrNull(): Output? = (this as? Data)?.value
}

class Store<Key : Any, Output : Any> internal constructor(internal val store: org.mobilenativefoundation.store.store5.Store<Key, Output>) {
    fun stream(request: StoreReadRequest<Key>): Flow<StoreReadResponse<Output>> = store.stream(request.request).map {
        when (it) {
            is Response.Data -> StoreReadResponse.Data(it.value)
            is Response.Loading -> StoreReadResponse.Loading
            is Response.NoNewData -> StoreReadResponse.NoNewData
            is Response.Error -> StoreReadResponse.Error(it)
        }
    }

    suspend fun clear(key: Key) = store.clear(key)

    @OptIn(org.mobilenativefoundation.store.store5.ExperimentalStoreApi::class)
    suspend fun clear() = store.clear()
}

class StoreBuilder<Key : Any, Output : Any> private constructor(private val builder: org.mobilenativefoundation.store.store5.StoreBuilder<Key, Output>) {
    fun cachePolicy(memoryPolicy: MemoryPolicy<Key, Output>) = StoreBuilder(builder.cachePolicy(memoryPolicy))
    fun disableCache() = StoreBuilder(builder.disableCache())
    fun build() = Store(builder.build())

    companion object {
        fun <Key : Any, Output : Any> from(fetcher: Fetcher<Key, Output>) =
            StoreBuilder(org.mobilenativefoundation.store.store5.StoreBuilder.from(fetcher))
        @JvmName("fromSourceOfTruth")
        fun <Key : Any, Output : Any> from(fetcher: Fetcher<Key, Output>, sourceOfTruth: SourceOfTruth<Key, Output, Output>) =
            StoreBuilder(org.mobilenativefoundation.store.store5.StoreBuilder.from(fetcher, sourceOfTruth))
        fun <Key : Any, Input : Any, Output : Any> from(fetcher: Fetcher<Key, Input>, sourceOfTruth: SourceOfTruth<Key, Input, Output>) =
            StoreBuilder(org.mobilenativefoundation.store.store5.StoreBuilder.from(fetcher, sourceOfTruth))
    }
}

interface SourceOfTruth<Key : Any, Local : Any, Output : Any> : org.mobilenativefoundation.store.store5.SourceOfTruth<Key, Local, Output> {
    companion object {
        fun <Key : Any, Local : Any, Output : Any> of(
            reader: suspend (Key) -> Output?,
            writer: suspend (Key, Local) -> Unit,
            delete: (suspend (Key) -> Unit)? = null,
            deleteAll: (suspend () -> Unit)? = null
        ): SourceOfTruth<Key, Local, Output> =
            Bridge(org.mobilenativefoundation.store.store5.SourceOfTruth.of(reader, writer, delete, deleteAll))

        fun <Key : Any, Local : Any, Output : Any> ofFlow(
            reader: (Key) -> Flow<Output?>,
            writer: suspend (Key, Local) -> Unit,
            delete: (suspend (Key) -> Unit)? = null,
            deleteAll: (suspend () -> Unit)? = null
        ): SourceOfTruth<Key, Local, Output> =
            Bridge(org.mobilenativefoundation.store.store5.SourceOfTruth.of(reader, writer, delete, deleteAll))
    }

    private class Bridge<Key : Any, Local : Any, Output : Any>(sourceOfTruth: org.mobilenativefoundation.store.store5.SourceOfTruth<Key, Local, Output>) :
        SourceOfTruth<Key, Local, Output>, org.mobilenativefoundation.store.store5.SourceOfTruth<Key, Local, Output> by sourceOfTruth
}
