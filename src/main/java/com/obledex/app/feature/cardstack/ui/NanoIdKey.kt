/*
 * Card id whose nano id defaults to a random one of size 10.
 */
package com.obledex.app.feature.cardstack.ui

import com.obledex.app.core.utils.NanoIdUtils

data class NanoIdKey(
    val nanoId: String = NanoIdUtils.randomNanoId(
        size = 10
    )
) : CardId {
}
