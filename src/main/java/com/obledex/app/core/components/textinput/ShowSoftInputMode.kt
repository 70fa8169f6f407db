package com.obledex.app.core.components.textinput

/**
 * Configuration for showing soft input.
 */
enum class ShowSoftInputMode {
    /** Request focus and show soft input once the item has been bound. */
    ONCE,
    ALWAYS,
    /** Never show soft input automatically. */
    NEVER
}
