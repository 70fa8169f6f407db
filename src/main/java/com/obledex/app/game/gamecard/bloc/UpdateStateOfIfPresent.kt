/*
 * Lets a state update accept a nullable state: a null state returns null without running the
 * callback.
 */
package com.obledex.app.game.gamecard.bloc

class UpdateStateOfIfPresent(private val callback: suspend (GameCardState) -> GameCardState?) : suspend (GameCardState?) -> GameCardState? {
    override suspend fun invoke(state: GameCardState?): GameCardState? = state?.run { callback(this) }
}
