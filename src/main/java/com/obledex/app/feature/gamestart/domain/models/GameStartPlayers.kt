/*
 * Bundles the optional Random and Trainer choices. A null field means that choice is absent.
 */
package com.obledex.app.feature.gamestart.domain.models

data class GameStartPlayers(
    val randomOpponent: GameStartPlayer.Random?,
    val trainer: GameStartPlayer.Trainer?,
    val npc: GameStartPlayer.Trainer?,
)
