/*
 * Throwable subclass that carries no message or cause of its own.
 */
package com.obledex.app.game.manualcard.ui

class MissingMoveDetected: Throwable()
