/*
 * Predicate that holds when the bloc's dismiss key for a pool match is already in the current
 * dismissed set.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch

private class DismissedMatchFilter(
    private val bloc: PoolMatchNotificationsBloc,
) : (PlayablePoolMatch) -> Boolean {
    override fun invoke(it: PlayablePoolMatch): Boolean {
        // currentState is read on every call, so later dismissals take effect at once.
        val state = bloc.currentState
        return bloc.getDismissKey(it) in state.dismissed
    }
}
