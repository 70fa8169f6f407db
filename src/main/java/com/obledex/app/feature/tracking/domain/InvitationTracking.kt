package com.obledex.app.feature.tracking.domain

import android.os.Bundle

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationEvent
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.core.utils.Disposable
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InvitationTracking(
    private val coroutineScope: CoroutineScope,
    private val firebaseAnalytics: FirebaseAnalytics,
    invitation: Invitation,
    private val groupManager: GroupManager,
    private val logger: Logger,
) : Disposable {

    override var isDisposed = false

    init {
        coroutineScope.launch {
            invitation.events.collect { event ->
                when (event) {
                    is InvitationEvent.Invite -> onShare(event.type, event.link)
                    is InvitationEvent.InvitationReceived -> onInvitationReceived(event)
                }
            }
        }
    }

    private suspend fun onInvitationReceived(event: InvitationEvent.InvitationReceived) {
        // skip tracking when the inviter already is a friend
        val groups = groupManager.groups()
        groups.values.filter { it.type == GroupType.Friend }.forEach {
            if (it.groupId == event.inviterUserId || it.members.any { it.userId == event.inviterUserId }) {
                logger.debug { "onInvitationReceived: skipping, as users already are friends" }
                return
            }
        }

        val type = when {
            event.invitationWildcardId != null -> "wildcard"
            event.invitationMatchOfferId != null -> "matchOffer"
            event.invitationGroupJoinToken != null -> "groupInvitation"
            else -> "generic"
        }

        val data = Bundle().apply {
            event.invitationGameContext?.let {
                putString("invitedToPackageId", it)
            }
            putString("type", type)
        }

        logger.debug { "onInvitationReceived: $data" }

        firebaseAnalytics.logEvent("app_invitation_received", data)
    }

    private fun onShare(type: ShareItemType, link: InvitationLink) {
        coroutineScope.launch {
            val data = Bundle().apply {
                putString("item_name", link.gameId ?: "generic")

                val method = when (type) {
                    ShareItemType.WhatsApp -> "whatsapp"
                    ShareItemType.Link -> "shareSheet"
                    ShareItemType.Clipboard -> "clipboard"
                    ShareItemType.QRCode -> "qrcode"
                }
                putString("method", method)

                val contentType = when {
                    link.matchOfferId != null && link.groupKey != null -> "matchOfferInGroup"
                    link.matchOfferId != null -> "matchOffer"
                    link.groupKey != null -> "groupInvitation"
                    else -> "friendsList"
                }
                putString("content_type", contentType)
            }

            logger.debug { "onShare: $data" }

            firebaseAnalytics.logEvent("share", data)
        }
    }

    override fun dispose() {}
}
