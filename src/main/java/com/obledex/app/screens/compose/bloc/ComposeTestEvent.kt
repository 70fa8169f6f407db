/*
 * Events for the compose test screen; the bloc handles only GoBack.
 */
package com.obledex.app.screens.compose.bloc

sealed class ComposeTestEvent {
    object GoBack : ComposeTestEvent()
}
