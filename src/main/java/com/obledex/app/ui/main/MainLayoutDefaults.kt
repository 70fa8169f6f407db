/*
 * Fixed dp sizes for the main layout; both derived values add the navigation bar height, the
 * wallet height and 6.dp.
 */
package com.obledex.app.ui.main

import androidx.compose.ui.unit.dp

object MainLayoutDefaults {
    val navigationBarHeight = 56.dp
    /**
     * Module-internal, unlike the other sizes here.
     */
    internal val walletHeight = 38.dp

    /**
     * 56 + 38 + 6 = 100.dp; nonDesktopWalletHeight below uses the same sum.
     */
    val DesktopCollapsedBottomOffset = navigationBarHeight + walletHeight + 6.dp

    val nonDesktopWalletHeight = navigationBarHeight + walletHeight + 6.dp
}
