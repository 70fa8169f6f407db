/*
 * Copies the given item's state onto the pool match with the same id and onto the random friend
 * match in lane data.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.screens.games.model.PoolMatchItem

internal fun poolMatchStateUpdate(
    item: PoolMatchItem,
): suspend (GamesState.LanesData) -> (GamesState) = { data ->
    data.update(
        poolMatches = data.poolMatches?.let { matches ->
            val index = matches.indexOfFirst { it.id == item.id }
            // Only the first entry with a matching id changes; if there is no match, or that entry
            // is not a PoolMatchItem, the list is kept.
            val match = if (index >= 0) matches[index] as? PoolMatchItem else null
            if (match != null) {
                // The change goes into a mutable copy, so the old list stays untouched.
                matches.toMutableList().apply { this[index] = match.copy(state = item.state) }
            } else {
                matches
            }
        },
        randomFriendPoolMatch = data.randomFriendPoolMatch?.let { match ->
            if (match.id == item.id) {
                match.copy(state = item.state)
            } else {
                match
            }
        },
    )
}
