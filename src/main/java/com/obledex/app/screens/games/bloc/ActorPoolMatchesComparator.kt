/*
 * Orders matches newest first by comparing creation timestamps with the arguments swapped.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.game.model.Match

private class ActorPoolMatchesComparator : Comparator<Match> {
    override fun compare(p0: Match, p1: Match): Int = compareValues(p1.creationDate.time, p0.creationDate.time)
}
