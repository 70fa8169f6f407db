/*
 * Signals a duplicate move; a catch for InvalidMoveException also catches this.
 */
package com.obledex.app.core.business.game

class DuplicateMoveException(message: String) : InvalidMoveException(message)
