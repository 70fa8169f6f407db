/*
 * Predicate that tests whether a pool match's dismiss key, as the bloc computes it, appears in the
 * state's dismissed set.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch

private class DismissedMatchFilterAlt(
    private val bloc: PoolMatchNotificationsBloc,
) : (PlayablePoolMatch) -> Boolean {
    override fun invoke(it: PlayablePoolMatch): Boolean {
        // The state is fetched on each call rather than captured once.
        val state = bloc.currentState
        return bloc.getDismissKey(it) in state.dismissed
    }
}
