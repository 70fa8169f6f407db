/*
 * Describes a scoring-progress filter whose fields are all optional and null by default.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScoringProgressQuery(
    val trigger: String? = null,
    val context: String? = null,
    val userId: String? = null,
    val maxResultSize: Int? = null
) {

    companion object {
        fun relative(actorUserId: String, userId: String, gameId: String, maxResultSize: Int? = null): ScoringProgressQuery {
            // Sorting makes the context independent of argument order: actor "b", other "a" and
            // game "g" give "rel:g:a:b", with userId "b".
            val uids = listOf(actorUserId, userId).sorted()
            return ScoringProgressQuery(context = "rel:$gameId:${uids.joinToString(":")}", userId = actorUserId, maxResultSize = maxResultSize)
        }
    }
}
