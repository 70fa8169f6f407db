package com.obledex.app.core.models.list

/**
 * A list item that displays a text button, optionally with a spinner.
 */
data class TextButtonItem(
    override val id: ItemKey,
    val label: CharSequence,
    val isSpinning: Boolean = false,
    val onClicked: (TextButtonItem) -> Unit
) : Item {
    override fun isContentTheSame(other: Item): Boolean {
        val otherItem = other as? TextButtonItem
        // Content is label plus spinner state; id and the onClicked callback are not compared.
        return otherItem != null && otherItem.label == this.label && otherItem.isSpinning == this.isSpinning
    }
}
