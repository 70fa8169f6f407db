/*
 * Models a section that holds at most one item. addToItems turns that item into an ItemHolder and
 * appends it to an output list shared by the caller.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

data class ItemSection(
    override val id: Any = UnitId,
    override val itemSize: ItemSize? = null,
    override val item: Item?,
    override val sectionDivider: Decorator? = null,
    val isVisible: Boolean = true
) : AbstractItemSection {

    /**
     * A section with a single item has nothing between items, so there is never an item divider.
     */
    override val itemDivider: Decorator? get() = null

    override fun withItem(item: Item?): SectionItemList.Section =
        copy(item = item)

    override fun addToItems(
        section: SectionItemList.Section,
        items: MutableList<SectionItemList.ItemHolder>,
        sectionDivider: Decorator?
    ): Boolean {
        // A false result tells the caller that nothing was appended.
        if (!isVisible || item == null) {
            return false
        }
        items.add(
            SectionItemList.ItemHolder(
                item = item,
                section = section,
                decorator = (this.sectionDivider ?: sectionDivider)
                    .takeIf { items.isNotEmpty() }
            )
        )
        return true
    }
}
