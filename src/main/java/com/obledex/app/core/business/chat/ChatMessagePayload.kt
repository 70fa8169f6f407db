/*
 * Models the kinds of content a chat message can carry, as a sealed set of data classes with
 * Moshi-generated JSON adapters. Every variant exposes a map of user references keyed by Int, an
 * emptiness check and an update that swaps in a new reference map. Text, MatchOffer and
 * MatchResult return a copy holding the new map, while LastRound and Congratulation ignore it and
 * keep an empty map. Attachments form a separate sealed type, with a URL variant and an unknown
 * variant that holds only its type string.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonClass

sealed interface ChatMessagePayload {
    val userReferences: Map<Int, UserReference>

    fun isEmpty(): Boolean
    /**
     * Callers must use the returned payload, because the receiver is never changed: the variants
     * either copy themselves or return themselves.
     */
    fun update(userReferences: Map<Int, UserReference>): ChatMessagePayload

    @JsonClass(generateAdapter = true)
    data class Text(
        val attachment: Attachment? = null,
        override val userReferences: Map<Int, UserReference> = emptyMap(),
    ) : ChatMessagePayload {
        companion object {
            /**
             * Shared instance with no attachment and no references, so isEmpty() returns true for
             * it.
             */
            val empty: Text = Text()
        }

        /**
         * Only the attachment decides emptiness, so a Text with references but no attachment still
         * counts as empty.
         */
        override fun isEmpty(): Boolean = attachment == null

        override fun update(userReferences: Map<Int, UserReference>): ChatMessagePayload =
            copy(
                userReferences = userReferences,
            )
    }

    @JsonClass(generateAdapter = true)
    data class LastRound(
        val gamePackageId: String,
    ) : ChatMessagePayload {
        override val userReferences: Map<Int, UserReference>
            get() = emptyMap()

        /**
         * LastRound holds no references, so the given map is discarded and the same instance comes
         * back.
         */
        override fun update(userReferences: Map<Int, UserReference>): ChatMessagePayload = this
        override fun isEmpty(): Boolean = false
    }

    @JsonClass(generateAdapter = true)
    data class Congratulation(
        val challengeId: String,
        val gamePackageId: String,
        val rank: Int,
        val points: Int?,
    ) : ChatMessagePayload {
        override val userReferences: Map<Int, UserReference>
            get() = emptyMap()

        /**
         * As with LastRound, any map passed here is dropped, and userReferences stays empty.
         */
        override fun update(userReferences: Map<Int, UserReference>): ChatMessagePayload = this
        override fun isEmpty(): Boolean = false
    }

    @JsonClass(generateAdapter = true)
    data class MatchOffer(
        val matchOfferId: String,
        val packageId: String,
        val minPlayerCount: Int,
        val maxPlayerCount: Int,
        override val userReferences: Map<Int, UserReference> = emptyMap(),
    ) : ChatMessagePayload {
        override fun update(userReferences: Map<Int, UserReference>): ChatMessagePayload =
            copy(
                userReferences = userReferences,
            )

        override fun isEmpty(): Boolean = false
    }

    @JsonClass(generateAdapter = true)
    data class MatchResult(
        val matchId: String,
        val round: Int,
        val maxRounds: Int?,
        val gameId: String,
        val matchCount: Int,
        val players: List<PlayerPayload>,
        override val userReferences: Map<Int, UserReference> = emptyMap(),
    ) : ChatMessagePayload {
        override fun update(userReferences: Map<Int, UserReference>): ChatMessagePayload =
            copy(
                userReferences = userReferences,
            )

        override fun isEmpty(): Boolean = false

        /**
         * The defaults let JSON leave out rank, score and the quit and timeout flags, and a
         * missing winCount or scoreSum reads as 0.
         */
        @JsonClass(generateAdapter = true)
        data class PlayerPayload(
            val userId: String,
            val rank: Int? = null,
            val quit: Boolean = false,
            val timeout: Boolean = false,
            val score: Int? = null,
            val winCount: Int = 0,
            val scoreSum: Int = 0,
        )
    }


    sealed interface Attachment {
        val type: String
    }

    @JsonClass(generateAdapter = true)
    data class UserReference(
        val name: String,
        val userId: String,
    )

    @JsonClass(generateAdapter = true)
    data class UrlAttachment(
        override val type: String = "url",
        val url: String,
    ) : Attachment

    /**
     * Holds only the type string, so an attachment of this kind keeps no other content.
     */
    @JsonClass(generateAdapter = true)
    data class UnknownAttachment(
        override val type: String,
    ) : Attachment
}
