/*
 * Holds one list header row: headline, optional subline, icons, link and badge flag, plus
 * callbacks handed the header itself.
 */
package com.obledex.app.core.models.list

import com.obledex.app.core.drawable.Image

data class ListHeader(
    override val id: ItemKey,
    val headline: CharSequence,
    val subline: CharSequence? = null,
    val gameIconUrl: String? = null,
    val actionIcon: Image? = null,
    val actionLink: CharSequence? = null,
    val isNotificationBadgeVisible: Boolean = false,
    val onClicked: ((ListHeader) -> Unit)? = null,
    val onAction: (ListHeader) -> Unit = {}
) : Item {
    // Ignores the id and both callbacks, so headers differing only in their lambdas count as
    // having the same content.
    override fun isContentTheSame(other: Item): Boolean {
        return other is ListHeader
                && headline == other.headline
                && subline == other.subline
                && gameIconUrl == other.gameIconUrl
                && actionIcon == other.actionIcon
                && actionLink == other.actionLink
                && isNotificationBadgeVisible == other.isNotificationBadgeVisible
    }

}
