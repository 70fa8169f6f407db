/*
 * Wraps a group with its optional language and display flags for a public room entry.
 */
package com.obledex.app.feature.groups.domain.models

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.language.model.Language

data class PublicRoom(
    val group: Group,
    val language: Language?,
    val isNew: Boolean,
    val actorIsOwner: Boolean,
    val isUnseen: Boolean
) {

    /**
     * Joins the key's type name and id with a colon, e.g. "Public:42".
     */
    val id: String = "${group.key.type.name}:${group.key.id}"
}
