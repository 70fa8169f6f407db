/*
 * Calls onMatchDeleted on the given context and suspends until it finishes.
 */
package com.obledex.app.game.impl

private class OnMatchDeletedLambda {
    suspend operator fun invoke(context: DefaultMatchContext) {
        context.onMatchDeleted()
    }
}
