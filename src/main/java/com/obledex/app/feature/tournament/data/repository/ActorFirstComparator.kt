/*
 * Orders user ids so that the actor's id sorts ahead of all the others.
 */
package com.obledex.app.feature.tournament.data.repository

private class ActorFirstComparator(
    private val actorUserId: String
) : Comparator<String> {
    /**
     * Each id maps to 0 if it is the actor's and 1 otherwise, so any two non-actor ids compare
     * equal.
     */
    override fun compare(
        firstUserId: String,
        secondUserId: String
    ): Int = compareValues(
        if (firstUserId == actorUserId) 0 else 1,
        if (secondUserId == actorUserId) 0 else 1
    )
}
