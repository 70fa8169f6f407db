package com.obledex.app.core.models

/**
 * Model for a switch
 */
data class SwitchItem(
    val id: String,
    val label: CharSequence,
    val isChecked: Boolean,
    val onCheckedChange: (Boolean) -> Unit = {},
    val onClicked: (SwitchItem) -> Unit = {}
)
