package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

/**
 * Basic properties for the ActionSheet
 */
data class ActionSheetProperties(
    val paddingValues: PaddingValues = PaddingValues(top = 40.dp, bottom = 15.dp),
)
