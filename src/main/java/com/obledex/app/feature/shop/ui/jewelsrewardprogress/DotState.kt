package com.obledex.app.feature.shop.ui.jewelsrewardprogress

/**
 * The states of the progress dots that JewelsRewardProgress draws.
 */
internal enum class DotState {
    Open,
    Achieved,
    Collected,
}
