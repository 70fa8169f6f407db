package com.obledex.app.ui.main

import androidx.compose.ui.unit.dp

object MainLayoutDefaults {
    val NavigationBarHeight = 56.dp
    internal val WalletHeight = 38.dp

    /**
     * 56 + 38 + 6 = 100.dp; NonDesktopWalletHeight below uses the same sum.
     */
    val DesktopCollapsedBottomOffset = NavigationBarHeight + WalletHeight + 6.dp

    val NonDesktopWalletHeight = NavigationBarHeight + WalletHeight + 6.dp
}
