/*
 * Runs both collections concurrently in the producer's scope, so ids from either source interleave
 * in arrival order.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

// Merges both match id sources into this producer's channel.
internal fun ProducerScope<String>.produceMatchIds(
    matchFlow: Flow<String>,
    batchFlow: Flow<String>,
) {
    // launchIn returns at once; each collection runs as a child job of this producer scope.
    matchFlow
        .onEach { sendMatchId(it) }
        .launchIn(this)
    batchFlow
        .onEach { sendBatchMatchId(it) }
        .launchIn(this)
}
