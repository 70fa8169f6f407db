/*
 * Describes a list row with an optional label, a trailing icon (a tinted chevron by default) and a
 * click callback that receives the row itself.
 */
package com.obledex.app.core.models

import com.obledex.app.core.ColorName
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.ResourceIcon
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.ui.assets.R

data class LinkItem(
    override val id: ItemKey,
    val label: CharSequence?,
    val icon: Image = ResourceIcon(R.drawable.icon_chevron_right, ColorName.CONTENT_COLOR),
    val onClicked: (LinkItem) -> Unit
) : Item {
    override fun isContentTheSame(other: Item): Boolean {
        // Only the label is compared, so a new icon or callback still counts as the same content;
        // any other Item type gives false.
        return (other as? LinkItem)?.let { it.label == label } ?: false
    }
}
