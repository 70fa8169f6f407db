package com.obledex.app.chat.data.local

import io.objectbox.query.Query
import io.objectbox.reactive.SubscriptionBuilder
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

// Forwards query results into the channel until it closes, then releases the subscription and query.
internal suspend fun <T> ProducerScope<T>.observeQuery(
    builder: SubscriptionBuilder<T>,
    query: Query<*>,
) {
    // trySend never blocks the observer callback; a result is dropped if the channel cannot take
    // it.
    val subscription = builder.observer { trySend(it) }
    awaitClose {
        subscription.cancel()
        query.close()
    }
}
