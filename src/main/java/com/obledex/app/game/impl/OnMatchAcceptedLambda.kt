/*
 * Calls onMatchAccepted on the given context and suspends until it finishes.
 */
package com.obledex.app.game.impl

private class OnMatchAcceptedLambda {
    suspend operator fun invoke(context: DefaultMatchContext) {
        context.onMatchAccepted()
    }
}
