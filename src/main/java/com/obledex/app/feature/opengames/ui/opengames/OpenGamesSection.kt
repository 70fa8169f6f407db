/*
 * Pairs a section kind with its games; the enum order matches the order buildOpenGamesList adds
 * sections.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.feature.opengames.model.OpenGameItem

data class OpenGamesSection(
    val type: Type,
    val items: List<OpenGameItem>
) {

    enum class Type {
        YourTurn,
        UnreadMessages,
        OpponentTurn,
        ActorInvitations,
        OtherInvitations,
        OnVacation
    }
}
