package com.obledex.app.screens.loading.bloc

sealed class LoadingEvent {
    /**
     * Sent once when the screen enters composition.
     */
    data object OnStart : LoadingEvent()
}
