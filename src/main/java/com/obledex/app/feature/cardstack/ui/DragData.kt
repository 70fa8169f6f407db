/*
 * Holds a scroll offset, a timestamp and a page taken together during a drag.
 */
package com.obledex.app.feature.cardstack.ui

internal data class DragData(val scrollOffset: Float, val timestamp: Long, val page: Int)
