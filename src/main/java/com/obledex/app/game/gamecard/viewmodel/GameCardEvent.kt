/*
 * A sealed event type whose only case carries a JSON string.
 */
package com.obledex.app.game.gamecard.viewmodel

sealed class GameCardEvent {
    data class EvaluateJavascript(val json: String) : GameCardEvent()
}
