/*
 * Splits a user's open games into six sections in a fixed order, each sorted by game name. Every
 * section is added even when its filter matches nothing.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.feature.opengames.model.OpenGameItem

/**
 * Each filter calls removeToList on the same mutable items list, in this order, so the YourTurn
 * test is applied first to an item that also fits a later filter, such as a your-turn game with an
 * unread message. actorUserId only decides between ActorInvitations and OtherInvitations.
 */
fun buildOpenGamesList(actorUserId: String, items: MutableList<OpenGameItem>): List<OpenGamesSection> =
    mutableListOf<OpenGamesSection>().apply {
        this += OpenGamesSection(
            OpenGamesSection.Type.YourTurn,
            items
                .removeToList { !it.isOnVacation && !it.isInvitation && it.isActorActive }
                .sortedBy { it.gameName }
        )
        // Unlike the others, this filter ignores vacation and invitation flags, so an item with an
        // unread message that reaches it lands here whatever its other flags.
        this += OpenGamesSection(
            OpenGamesSection.Type.UnreadMessages,
            items
                .removeToList { it.unreadMessage != null }
                .sortedBy { it.gameName }
        )
        this += OpenGamesSection(
            OpenGamesSection.Type.OpponentTurn,
            items
                .removeToList { !it.isOnVacation && !it.isInvitation && !it.isActorActive }
                .sortedBy { it.gameName }
        )
        this += OpenGamesSection(
            OpenGamesSection.Type.ActorInvitations,
            items
                .removeToList { !it.isOnVacation && it.isInvitation && it.match.creatorId == actorUserId }
                .sortedBy { it.gameName }
        )
        this += OpenGamesSection(
            OpenGamesSection.Type.OtherInvitations,
            items
                .removeToList { !it.isOnVacation && it.isInvitation && it.match.creatorId != actorUserId }
                .sortedBy { it.gameName }
        )
        this += OpenGamesSection(
            OpenGamesSection.Type.OnVacation,
            items
                .removeToList { it.isOnVacation }
                .sortedBy { it.gameName }
        )
    }
