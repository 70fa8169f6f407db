/*
 * User actions the open-games screen handles: going back, or opening one given game item.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.feature.opengames.model.OpenGameItem

sealed interface OpenGamesEvent {

    object BackClicked : OpenGamesEvent

    data class ShowGame(val item: OpenGameItem) : OpenGamesEvent
}
