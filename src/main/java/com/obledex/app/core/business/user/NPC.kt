/*
 * Moshi-serializable record of an NPC's id, first name, avatar URL and optional language list.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NPC(
    val npcId: String,
    val firstName: String,
    val avatarURL: String,
    val languages: List<String>? = null
)
