/*
 * Two priority levels a popup can be given, low or high.
 */
package com.obledex.app.core.components.popup

enum class PopupPriority {
    LOW,
    HIGH
}
