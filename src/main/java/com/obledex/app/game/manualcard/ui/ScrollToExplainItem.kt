/*
 * Animates the list to the explain item: index 2 when explainVideo is set, otherwise index 1.
 */
package com.obledex.app.game.manualcard.ui

import androidx.compose.foundation.lazy.LazyListState

inline suspend fun scrollToExplainItem(listState: LazyListState, explainVideo: String?) {
	listState.animateScrollToItem(if (explainVideo == null) 1 else 2)
}
