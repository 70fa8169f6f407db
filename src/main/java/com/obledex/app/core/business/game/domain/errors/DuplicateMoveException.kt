/*
 * Subtype of InvalidMoveException, so any handler for invalid moves catches it too.
 */
package com.obledex.app.core.business.game.domain.errors

class DuplicateMoveException(message: String): InvalidMoveException(message)
