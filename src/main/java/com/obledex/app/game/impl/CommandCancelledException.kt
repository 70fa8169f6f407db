/*
 * Throwable carrying only a message, marking a cancelled command.
 */
package com.obledex.app.game.impl

class CommandCancelledException(message: String) : Throwable(message) {
}
