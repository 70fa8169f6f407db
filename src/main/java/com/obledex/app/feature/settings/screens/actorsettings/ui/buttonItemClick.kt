/*
 * Builds a no-argument click callback that hands the item to its own onClicked handler.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import com.obledex.app.core.models.list.ButtonItem

internal fun buttonItemClick(item: ButtonItem): () -> Unit = {
    item.onClicked.invoke(item)
}
