/*
 * Sort key selector that compares player entries by their name.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.feature.opengames.model.OpenGameItem

internal object PlayerNameSelector : (OpenGameItem.PlayerData) -> Comparable<*> {
    override fun invoke(it: OpenGameItem.PlayerData) = it.name
}
