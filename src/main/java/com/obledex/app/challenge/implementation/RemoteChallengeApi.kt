/*
 * Describes the payloads of challenge commands and events for a remote session, keyed by name
 * strings. The two name objects supply the keys, and commandDataMap and eventDataMap pair each key
 * with the data class that carries its fields. initMoshi hands the Moshi builder and both maps, as
 * given by its caller, to defaultInitMoshi. No custom adapters are added.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.Challenge
import com.obledex.app.core.business.challenge.ChallengeProgress
import com.obledex.app.core.business.challenge.ChallengeProgressUpdateAction
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object RemoteChallengeApi : RemoteSessionApi {

    @JsonClass(generateAdapter = true)
    data class JoinChallengeData(
        val challengeId: String,
    )

    /**
     * Both fields are nullable and default to null, so a selector may set either, both or neither.
     */
    @JsonClass(generateAdapter = true)
    data class ChallengeSelector(
        val active: Boolean? = null,
        val challengeId: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class GetChallengesData(
        val selectors: List<ChallengeSelector>,
    )

    /**
     * userId is required, while challengeId may be left null.
     */
    @JsonClass(generateAdapter = true)
    data class ChallengeProgressSelector(
        val userId: String,
        val challengeId: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class GetChallengeProgressesData(
        val selectors: Collection<ChallengeProgressSelector>,
    )

    @JsonClass(generateAdapter = true)
    data class UpdateChallengeProgressData(
        val challengeId: String,
        val action: ChallengeProgressUpdateAction,
    )

    /**
     * Challenges, progress updates and joins all carry ChallengeProgress or Challenge values, one
     * per object or in a list.
     */
    @JsonClass(generateAdapter = true)
    data class ChallengeProgressesData(
        val challengeProgresses: List<ChallengeProgress>
    )

    @JsonClass(generateAdapter = true)
    data class ChallengesData(
        val challenges: List<Challenge>
    )

    @JsonClass(generateAdapter = true)
    data class ChallengeProgressUpdatedData(
        val challengeProgress: ChallengeProgress
    )

    @JsonClass(generateAdapter = true)
    data class UserJoinedChallengeData(
        val challengeProgress: ChallengeProgress
    )

    /**
     * The string values, not the constant names, are the keys in commandDataMap, so changing a
     * value changes the key its data class is found under.
     */
    internal object CommandNames {
        const val JoinChallenge = "JoinChallenge"
        const val GetChallenges = "GetChallenges"
        const val GetChallengeProgresses = "GetChallengeProgresses"
        const val UpdateChallengeProgress = "UpdateChallengeProgress"
    }

    /**
     * These values key eventDataMap in the same way.
     */
    internal object EventNames {
        const val Challenges = "Challenges"
        const val ChallengeProgresses = "ChallengeProgresses"
        const val ChallengeProgressUpdated = "ChallengeProgressUpdated"
        const val UserJoinedChallenge = "UserJoinedChallenge"
    }

    /**
     * A custom getter builds a new four-entry map each time the property is read.
     */
    override val commandDataMap: Map<String, Class<*>>
        get() = mapOf(
            CommandNames.JoinChallenge to JoinChallengeData::class.java,
            CommandNames.GetChallenges to GetChallengesData::class.java,
            CommandNames.GetChallengeProgresses to GetChallengeProgressesData::class.java,
            CommandNames.UpdateChallengeProgress to UpdateChallengeProgressData::class.java,
        )

    /**
     * Like commandDataMap, this is rebuilt on every read, with one entry per event name.
     */
    override val eventDataMap: Map<String, Class<*>>
        get() = mapOf(
            EventNames.Challenges to ChallengesData::class.java,
            EventNames.ChallengeProgresses to ChallengeProgressesData::class.java,
            EventNames.ChallengeProgressUpdated to ChallengeProgressUpdatedData::class.java,
            EventNames.UserJoinedChallenge to UserJoinedChallengeData::class.java,
        )

    /**
     * The maps arrive as parameters rather than being read from this object's properties.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    ) {
        defaultInitMoshi(
            builder = builder,
            commandDataMap = commandDataMap,
            eventDataMap = eventDataMap,
        )
    }

    /**
     * A new empty map on every read, so no adapters beyond those from defaultInitMoshi are set
     * here.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>> get() = emptyMap()
}
