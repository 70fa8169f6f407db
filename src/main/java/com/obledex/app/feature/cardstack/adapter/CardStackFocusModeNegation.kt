/*
 * Inverts focus mode, so it yields true when focus is off.
 */
package com.obledex.app.feature.cardstack.adapter

class CardStackFocusModeNegation internal constructor() {
            suspend operator fun invoke(focusMode: Boolean): Boolean {
                return !focusMode
            }
}
