/*
 * Events sent to the loading view model; OnStart is the only one.
 */
package com.obledex.app.ui.loading.bloc

sealed class LoadingEvent {

    object OnStart : LoadingEvent()

}
