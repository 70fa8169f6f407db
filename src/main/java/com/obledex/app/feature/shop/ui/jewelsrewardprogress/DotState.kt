package com.obledex.app.feature.shop.ui.jewelsrewardprogress

/**
 * File-private, so only code in DotState.kt can use these states.
 */
private enum class DotState {
    Open,
    Achieved,
    Collected,
}
