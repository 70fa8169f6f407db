/*
 * Enumerates game states, from loading and readiness through breakage to result acknowledgement.
 */
package com.obledex.app.game.api

enum class GameState {
    NONE,
    LOADED,
    NOT_READY,
    READY,
    BROKEN,
    WAITING_ACKNOWLEDGE_RESULT,
    ACKNOWLEDGE_RESULT
}
