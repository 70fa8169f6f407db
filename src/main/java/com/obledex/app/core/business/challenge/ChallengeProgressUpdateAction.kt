/*
 * Models the kinds of progress update as a sealed hierarchy. Each subclass carries a type string
 * that defaults to its own class name. Moshi adapters are generated for every subclass.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonClass

sealed class ChallengeProgressUpdateAction {
    abstract val type: String

    /**
     * toString returns only the type string, so packageId on VotableMatchVote does not appear in
     * it.
     */
    override fun toString(): String = type

    @JsonClass(generateAdapter = true)
    data class VotableMatchVote(
        override val type: String = "VotableMatchVote",
        val packageId: String,
    ) : ChallengeProgressUpdateAction()

    @JsonClass(generateAdapter = true)
    data class VotableMatchCongratulate(
            override val type: String = "VotableMatchCongratulate",
    ) : ChallengeProgressUpdateAction()

    @JsonClass(generateAdapter = true)
    data class AcknowledgeResult(
            override val type: String = "AcknowledgeResult",
    ) : ChallengeProgressUpdateAction()
}
