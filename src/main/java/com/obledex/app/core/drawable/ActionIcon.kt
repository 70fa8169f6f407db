/*
 * Exposes one shared instance each of three Icon variants, created when the object first loads.
 */
package com.obledex.app.core.drawable

object ActionIcon {

    val EXPAND_MORE = Icon.ExpandMore()
    val EXPAND_LESS = Icon.ExpandLess()
    val CHAT = Icon.Chat()
}
