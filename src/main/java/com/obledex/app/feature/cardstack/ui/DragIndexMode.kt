/*
 * Pairs a drag mode with a card; swiped is mutable and starts false.
 */
package com.obledex.app.feature.cardstack.ui

internal data class DragIndexMode(val mode: DragMode, val card: CardData, var swiped: Boolean = false)
