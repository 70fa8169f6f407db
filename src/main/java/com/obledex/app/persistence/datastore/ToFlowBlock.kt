package com.obledex.app.persistence.datastore

import io.objectbox.query.Query
import io.objectbox.reactive.SubscriptionBuilder
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

// Forwards query results into the producer until the flow is closed, then cancels the subscription and closes the query.
internal suspend inline fun ProducerScope<Any>.toFlowBlock(
    builder: SubscriptionBuilder<Any>,
    query: Query<*>
) {
    val subscription = builder.observer {
        // trySendBlocking blocks the observer thread while the channel is full, so query results
        // are not dropped.
        trySendBlocking(it)
    }
    awaitClose {
        subscription.cancel()
        query.close()
    }
}
