/*
 * Orders list items by game package name; because compareValues puts null first, non-OpenGameItem
 * items and missing names sort earliest.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.models.list.Item
import com.obledex.app.feature.opengames.model.OpenGameItem

import kotlin.comparisons.compareValues

internal class BuildListCompareBy5 : Comparator<Item> {
  override fun compare(a: Item, b: Item): Int {
    return compareValues((a as? OpenGameItem)?.gamePackage?.name, (b as? OpenGameItem)?.gamePackage?.name)
  }
}
