/*
 * Suspending read and write of one accounting player-connections state; reads may yield null.
 */
package com.obledex.app.game.playerconnection

interface PlayerConnectionsRepository {
    suspend fun get(): PlayerConnectionsState.Accounting?
    suspend fun put(state: PlayerConnectionsState.Accounting)
}
