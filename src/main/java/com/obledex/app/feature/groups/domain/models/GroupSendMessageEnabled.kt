/*
 * Bundles the three message-sending flags as one immutable value.
 */
package com.obledex.app.feature.groups.domain.models

data class GroupSendMessageEnabled(
    val sendMessageEnabled: Boolean,
    val oneMessageLeft: Boolean,
    val actorVerified: Boolean
)
