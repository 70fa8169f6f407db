/*
 * Describes a list row showing a label, a value and an optional icon next to the value.
 */
package com.obledex.app.core.models.list

import com.obledex.app.core.drawable.Image

data class LabelValueItem(
    override val id: ItemKey,
    val label: CharSequence,
    val value: CharSequence,
    val valueIcon: Image? = null
) : Item {

    override fun isContentTheSame(other: Item): Boolean {
        // The value icon is ignored here, and any other Item type never matches.
        return (other as? LabelValueItem)?.let { it.label == label && it.value == value} ?: false
    }
}
