/*
 * Declares a private Throwable with no message or cause, visible only inside this file.
 */
package com.obledex.app.game.manualcard.view

private class MissingMoveDetected : Throwable()
