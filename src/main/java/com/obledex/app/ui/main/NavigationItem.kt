/*
 * The five main screen navigation entries; their ordinal values follow this declaration order.
 */
package com.obledex.app.ui.main

enum class NavigationItem {
    Groups,
    Friends,
    Profile,
    Games,
    Tournaments
}
