/*
 * Divider list item whose default key is a fresh random UUID, so dividers differ by id but always
 * match in content.
 */
package com.obledex.app.core.models.list

import java.util.UUID

data class ElementDivider(override val id: ItemKey = itemKey(UUID.randomUUID().toString())) : Item {

    override fun isContentTheSame(other: Item): Boolean = other is ElementDivider
}
