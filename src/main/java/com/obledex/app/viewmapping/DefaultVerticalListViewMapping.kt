/*
 * Maps each list item view model to an Android layout resource id, chosen per item size. The
 * constructor merges three built-in tables (big, normal, small) with caller-supplied tables into
 * one string-keyed map. After that, layoutId only reads this map, so the set of registered layouts
 * is fixed once the object is constructed.
 */
package com.obledex.app.viewmapping

import com.obledex.app.core.android.mvvm.ListViewMapping
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.components.list.model.ItemSize
import com.obledex.app.core.components.list.model.SimpleItemList
import com.obledex.app.core.components.textinput.TextInputItem
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.models.LinkItem
import com.obledex.app.core.models.list.ButtonItem
import com.obledex.app.core.models.list.ElementDivider
import com.obledex.app.core.models.list.LabelValueItem
import com.obledex.app.core.models.list.ListDivider
import com.obledex.app.core.models.list.ListHeader
import com.obledex.app.core.models.list.OpponentComparisonItem
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.error.ErrorLogItem
import kotlin.reflect.KClass

/**
 * The entries in lists are applied in their given order after the built-in tables. A later entry
 * for the same size and class therefore replaces both a built-in mapping and any earlier caller
 * entry.
 */
class DefaultVerticalListViewMapping(
    lists: List<Map<ItemSize, Map<KClass<*>, Int>>>
) : ListViewMapping {
    // Layout ids per item size, keyed by the qualified class name of the view model.
    private val mappings = mutableMapOf<ItemSize, MutableMap<String, Int>>().also {
        // Every size starts with an empty map, so a size that has no built-in table can still be
        // filled from lists.
        for (size in ItemSize.values()) {
            it[size] = HashMap()
        }
        // Classes are keyed by qualified name, and a class that has none is stored under the
        // "<null>" key.
        it[ItemSize.BIG]?.putAll(mappingsBig().mapKeys { (key, _) -> key.qualifiedName ?: "<null>" })
        it[ItemSize.NORMAL]?.putAll(mappingsNormal().mapKeys { (key, _) -> key.qualifiedName ?: "<null>" })
        it[ItemSize.SMALL]?.putAll(mappingsSmall().mapKeys { (key, _) -> key.qualifiedName ?: "<null>" })
        lists.flatMap { it.entries }.forEach { (size, mapping) ->
            it[size]?.putAll(mapping.mapKeys { (key, _) -> key.qualifiedName ?: "<null>" })
        }
    }

    /**
     * This table is also the one used when layoutId receives no size.
     */
    private fun mappingsBig(): Map<KClass<*>, Int> = mapOf(
        ListHeader::class to R.layout.big_list_header,
        ListDivider::class to R.layout.list_divider,
        ElementDivider::class to R.layout.element_divider,
        SimpleItemList::class to R.layout.horizontal_item_list,
        ItemList::class to R.layout.horizontal_item_list,
        List::class to R.layout.horizontal_item_list,
        EmptyState::class to R.layout.empty_state_item,
        LabelValueItem::class to R.layout.label_value_item,
        OpponentComparisonItem::class to R.layout.opponent_comparison_item,
        TextInputItem::class to R.layout.text_input_item,
        LinkItem::class to R.layout.link_item,
        ErrorLogItem::class to R.layout.error_log_item,
        ButtonItem::class to R.layout.button_item,
    )

    private fun mappingsNormal(): Map<KClass<*>, Int> = mapOf(
        EmptyState::class to R.layout.empty_state_item,
        ListHeader::class to R.layout.big_list_header,
        ListDivider::class to R.layout.list_divider,
        LabelValueItem::class to R.layout.label_value_item,
        OpponentComparisonItem::class to R.layout.opponent_comparison_item,
        TextInputItem::class to R.layout.text_input_item,
        ElementDivider::class to R.layout.element_divider,
        LinkItem::class to R.layout.link_item,
        SimpleItemList::class to R.layout.horizontal_item_list,
        ItemList::class to R.layout.horizontal_item_list,
        ButtonItem::class to R.layout.button_item,
    )

    /**
     * The small size only covers headers, text inputs and item lists, so any other model at this
     * size throws unless lists register it.
     */
    private fun mappingsSmall(): Map<KClass<*>, Int> = mapOf(
        ListHeader::class to R.layout.big_list_header,
        TextInputItem::class to R.layout.text_input_item,
        SimpleItemList::class to R.layout.horizontal_item_list,
        ItemList::class to R.layout.horizontal_item_list,
    )

    /**
     * Matching uses the exact runtime class name, so a subclass of a mapped type is not found
     * unless it is registered itself. For example, a ButtonItem with size NORMAL returns
     * R.layout.button_item, while the same item with size SMALL throws IllegalArgumentException.
     */
    override fun layoutId(viewModel: Any, size: ItemSize?): Int {
        return mappings[size ?: ItemSize.BIG]?.get(viewModel::class.qualifiedName)
            ?: throw IllegalArgumentException("no view mapping for $viewModel")
    }
}
