/*
 * Holds a game id, an index and a bookmark type defaulting to Default.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.user.GameBookmarkType

data class FavorGameArgs(val gameId: String, val index: Int, val type: GameBookmarkType = GameBookmarkType.Default)
