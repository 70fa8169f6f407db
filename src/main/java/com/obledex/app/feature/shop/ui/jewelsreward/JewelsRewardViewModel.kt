/*
 * Reads the jewels reward arguments from a navigation destination, with defaults when they are
 * absent.
 */
package com.obledex.app.feature.shop.ui.jewelsreward

import com.obledex.app.core.components.navigator.JewelsRewardArgs
import com.obledex.app.core.components.navigator.NavigationDestination

public class JewelsRewardViewModel(
    public val destination: NavigationDestination,
) {
    /**
     * The safe cast gives null for any other argument type, leaving 50 jewels, 100 current and no
     * collect.
     */
    private val args: JewelsRewardArgs? =
        destination.args as? JewelsRewardArgs
    public val jewels: Int = args?.jewels ?: 50
    public val currentJewels: Int = args?.currentJewels ?: 100
    public val collect: Boolean = args?.collect ?: false
}
