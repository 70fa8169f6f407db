/*
 * Pairs one error log entry with the key that identifies it as a list item.
 */
package com.obledex.app.screens.error

import com.obledex.app.core.application.ErrorLogData
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

internal data class ErrorLogItem(
  val data: ErrorLogData,
  override val id: ItemKey,
) : Item
