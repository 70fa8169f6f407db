/*
 * Shared 15 dp padding default for search layout header content.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.unit.dp

object SearchLayoutDefaults {
  val headerContentPadding = 15.dp
}
