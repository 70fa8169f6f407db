/*
 * Enumerates two card actions, dismissing and scrolling to a default, as constants with no data.
 */
package com.obledex.app.game.manualcard.viewmodel

enum class CardAction {
	Dismiss, ScrollToDefault
}
