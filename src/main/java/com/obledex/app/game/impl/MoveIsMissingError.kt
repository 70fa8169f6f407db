/*
 * A Throwable subclass that carries only a message and adds no fields or behavior.
 */
package com.obledex.app.game.impl

class MoveIsMissingError(message: String) : Throwable(message)
