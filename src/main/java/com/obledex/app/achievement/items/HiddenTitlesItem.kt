/*
 * A list Item holding an origin string and a count, whose id comes from origin together with this
 * class.
 */
package com.obledex.app.achievement.items

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

data class HiddenTitlesItem(val origin: String, val count: Int) : Item {
    override val id: ItemKey = itemKey(origin, HiddenTitlesItem::class)

    override fun isContentTheSame(other: Item): Boolean {
        // Only count is compared, since origin already feeds the id; any other Item type gives
        // false.
        return (other as? HiddenTitlesItem)?.count == count
    }
}
