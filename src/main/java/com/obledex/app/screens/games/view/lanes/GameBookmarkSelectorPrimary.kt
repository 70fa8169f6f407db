/*
 * Identity selector that hands back the given GameBookmark item unchanged, as a reusable function
 * object.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object GameBookmarkSelectorPrimary : (LaneItem.GameBookmark) -> LaneItem.GameBookmark {
    override fun invoke(it: LaneItem.GameBookmark): LaneItem.GameBookmark = it
}
