/*
 * Returns its GameBookmark argument untouched; a second identity selector alongside
 * GameBookmarkSelectorPrimary.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object GameBookmarkSelectorSecondary : (LaneItem.GameBookmark) -> LaneItem.GameBookmark {
    override fun invoke(it: LaneItem.GameBookmark): LaneItem.GameBookmark = it
}
