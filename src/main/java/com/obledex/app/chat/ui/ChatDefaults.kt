/*
 * Shared chat shapes; the two date-divider shapes round opposite sides by 2dp.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object ChatDefaults {
    val dateDividerStart = RoundedCornerShape(topStart = 2.dp, bottomStart = 2.dp)
    val dateDividerEnd = RoundedCornerShape(topEnd = 2.dp, bottomEnd = 2.dp)
}
