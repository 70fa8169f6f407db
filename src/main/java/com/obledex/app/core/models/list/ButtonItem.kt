/*
 * Describes a list button; its click handler receives the item with its payload.
 */
package com.obledex.app.core.models.list

data class ButtonItem(
    val id: String,
    val label: CharSequence,
    val isSpinning: Boolean = false,
    val payload: Any? = null,
    val onClicked: (ButtonItem) -> Unit
)
