package com.obledex.app.core.components.navigator

/**
 * Screen args for the jewel collection.
 */
data class CollectJewelsArgs(
    val assetActionId: Any,
)
