package com.obledex.app.compose.ui.dropdownmenu

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

object DropdownMenuDefaults {
	// Sizes
	val ItemDefaultMinWidth = 112.dp
	val ItemDefaultMaxWidth = 280.dp
	val ItemDefaultMinHeight = 48.dp

	/**
	 * Same sides as itemContentPadding, but the bottom grows to 20.dp to set the headline apart
	 * from the items.
	 */
	val itemContentPadding = PaddingValues(horizontal = 15.dp, vertical = 6.dp)
	val HeadlinePadding = PaddingValues(
		start = 15.dp,
		top = 6.dp,
		end = 15.dp,
		bottom = 20.dp,
	)
}
