package com.obledex.app.feature.groups.ui.chat.bloc

/**
 * **ApplyMatchCounts**
 *
 * Updates the loaded state with the supplied match counts.
 * Ignores any other state instance.
 */
internal fun GroupChatBloc.applyMatchCounts(pair: Pair<Int, Int>) {
    val (activeMatchCount, actorIsActiveCount) = pair
    // Fails fast when no update event exists; the lambda yields null for any state other than
    // Loaded.
    val event = requireNotNull(mapUpdateStateEvent { state ->
        (state as? GroupChatState.Loaded)?.copy(
            activeMatchCount = activeMatchCount,
            actorIsActiveCount = actorIsActiveCount
        )
    }) { "no update state event defined" }
    add(event)
}
