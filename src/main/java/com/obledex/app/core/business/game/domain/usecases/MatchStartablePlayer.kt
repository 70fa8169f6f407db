/*
 * The kinds of opponent a match can start against: a given user, Random or AI.
 */
package com.obledex.app.core.business.game.domain.usecases

sealed class MatchStartablePlayer {
    data class User(
        val user: com.obledex.app.core.business.user.User,
    ) : MatchStartablePlayer()
    object Random : MatchStartablePlayer()
    object AI : MatchStartablePlayer()
}
