/*
 * Extends Throwable, not Exception, so catch (e: Exception) blocks never catch it.
 */
package com.obledex.app.core.business.game.domain.errors

open class InvalidMoveException(message: String) : Throwable(message)
