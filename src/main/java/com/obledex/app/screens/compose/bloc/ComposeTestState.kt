/*
 * The screen shows Loading until the bloc publishes Loaded with its strings.
 */
package com.obledex.app.screens.compose.bloc

sealed class ComposeTestState {
    object Loading : ComposeTestState()

    data class Loaded(
        val items: List<String>
    ) : ComposeTestState()
}
