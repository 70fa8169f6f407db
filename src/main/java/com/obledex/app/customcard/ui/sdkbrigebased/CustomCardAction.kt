/*
 * Actions for a custom card: open a URL with an optional tracking id, dismiss it, or mark it
 * consumed.
 */
package com.obledex.app.customcard.ui.sdkbrigebased

sealed interface CustomCardAction {
    data class Open(val url: String, val trackingId: String?) : CustomCardAction
    data object Dismiss : CustomCardAction
    data object OnConsumed : CustomCardAction
}
