/*
 * Open base for rejected moves; it extends Throwable directly, so catching Exception misses it.
 */
package com.obledex.app.core.business.game

open class InvalidMoveException(message: String) : Throwable(message)
