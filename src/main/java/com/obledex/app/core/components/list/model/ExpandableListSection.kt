/*
 * Describes one list section with an optional header, an expanded flag and an optional ordering of
 * its items. addToItems appends the section as rows to a list the caller shares across sections,
 * choosing each row's divider by whether rows come before it.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

data class ExpandableListSection(
    override val id: Any,
    override val itemSize: ItemSize? = null,
    override val itemDivider: Decorator? = null,
    override val sectionDivider: Decorator? = null,
    val header: Item? = null,
    override val items: List<Item>,
    val isExpanded: Boolean = true,
    val comparator: Comparator<Item>? = null,
) : AbstractListSection {
    override fun withItems(items: List<Item>): SectionItemList.Section {
        return copy(items = items)
    }

    /**
     * The items parameter shadows the property: this.items is the section content, and items is
     * the caller's row list. Returns false and adds nothing only when the section has neither
     * items nor a header.
     */
    override fun addToItems(section: SectionItemList.Section, items: MutableList<SectionItemList.ItemHolder>, sectionDivider: Decorator?): Boolean {
        val isEmpty = this.items.isEmpty()
        if (isEmpty && header == null) {
            return false
        }
        if (header != null) {
            val dividerToUse = this.sectionDivider ?: sectionDivider
            val finalDivider = if (items.isEmpty()) null else dividerToUse
            items.add(SectionItemList.ItemHolder(header, section, finalDivider))
        }
        if (isExpanded && !isEmpty) {
            val orderedItems = comparator?.let { c -> this.items.sortedWith(c) } ?: this.items
            orderedItems.forEachIndexed { index, item ->
                val itemDivider = when {
                    // A headerless section's first row takes the section divider only when earlier
                    // rows exist, while the first item under a header takes none.
                    header == null && index == 0 && items.isNotEmpty() -> this.sectionDivider ?: sectionDivider
                    header != null && index == 0 -> null
                    header == null && index == 1 -> this.itemDivider
                    else -> this.itemDivider
                }
                items.add(SectionItemList.ItemHolder(item, section, itemDivider))
            }
        }
        return true
    }
}
