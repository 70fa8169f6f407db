/*
 * Holds a shareable URL with optional group, game or match-offer context, a display title and
 * description, and an untyped payload.
 */
package com.obledex.app.core.business.invitation

import com.obledex.app.core.business.group.Group

data class InvitationLink(
    val url: String,
    val groupKey: Group.Key? = null,
    val gameId: String? = null,
    val matchOfferId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val payload: Any? = null,
)
