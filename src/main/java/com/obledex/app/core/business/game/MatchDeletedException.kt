/*
 * Throwable with a message for a deleted match, outside the InvalidMoveException hierarchy.
 */
package com.obledex.app.core.business.game

class MatchDeletedException(message: String) : Throwable(message)
