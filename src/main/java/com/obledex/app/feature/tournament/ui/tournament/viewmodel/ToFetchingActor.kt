/*
 * Converts a Ready state by passing the user to updateActor.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.business.user.User

internal fun TournamentState.Ready.toFetchingActor(user: User): TournamentState {
    return updateActor(user)
}
