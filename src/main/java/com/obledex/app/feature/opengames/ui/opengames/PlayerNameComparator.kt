package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.feature.opengames.model.OpenGameItem

import kotlin.comparisons.compareValues

/**
 * Sorts by the name's natural order; with compareValues, null names sort first.
 */
private class PlayerNameComparator : Comparator<OpenGameItem.PlayerData> {
    override fun compare(a: OpenGameItem.PlayerData, b: OpenGameItem.PlayerData) = compareValues(a.name, b.name)
}
