/*
 * Defines the wire contract for match-offer traffic over a remote session. Command and event names
 * are mapped to Moshi-annotated data classes so that each payload can be encoded or decoded by
 * name. The maps feed initMoshi, which hands them to defaultInitMoshi. Each name in Names must be
 * a key in the matching map, or that message has no payload type.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOffersSelector
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.UpdatableMatchOfferAttributes
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.SerializeNulls
import com.obledex.app.core.session.api.defaultInitMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object MatchOfferBackendApi : RemoteSessionApi {

    /**
     * Because this is a getter, every access builds a new map. The keys are the wire strings from
     * Commands.Names, so adding a command takes both a constant and an entry here.
     */
    override val commandDataMap: Map<String, Class<*>>
        get() = mapOf<String, Class<*>>(
            Commands.Names.CreateMatchOffer to Commands.CreateMatchOfferData::class.java,
            Commands.Names.UpdateMatchOffer to Commands.UpdateMatchOfferData::class.java,
            Commands.Names.AcceptMatchOffer to Commands.AcceptMatchOfferData::class.java,
            Commands.Names.GetMatchOffers to Commands.GetMatchOffersData::class.java,
            Commands.Names.StartMatchOffer to Commands.StartMatchOfferData::class.java,
            Commands.Names.AddMatchOfferPlayer to Commands.AddMatchOfferPlayerData::class.java,
            Commands.Names.RemoveMatchOfferPlayer to Commands.RemoveMatchOfferPlayerData::class.java,
            Commands.Names.DeleteMatchOffer to Commands.DeleteMatchOfferData::class.java,
        )

    /**
     * Events come back from the session, and the payload class is chosen by event name. The four
     * payload types all implement MatchOfferEventData.
     */
    override val eventDataMap: Map<String, Class<*>>
        get() = mapOf<String, Class<*>>(
            Events.Names.MatchOfferCreated to Events.MatchOfferCreatedData::class.java,
            Events.Names.MatchOfferUpdated to Events.MatchOfferUpdatedData::class.java,
            Events.Names.MatchOfferDeleted to Events.MatchOfferDeletedData::class.java,
            Events.Names.MatchOffers to Events.MatchOffersData::class.java,
        )

    override val adapters: Map<Class<*>, JsonAdapter<*>>
        get() = emptyMap()

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    ) {
        // This passes the maps given as arguments, not this object's properties, so a caller can
        // pass other maps.
        defaultInitMoshi(builder, commandDataMap, eventDataMap)
    }

    object Commands {

        /**
         * The trailing defaults let Moshi's generated adapter fill language, region and jewelPrice
         * when their keys are missing. Values in settings decode as untyped JSON, so numbers come
         * back as Double.
         */
        @JsonClass(generateAdapter = true)
        data class CreateMatchOfferData(
            val matchOfferId: String,
            val gameId: String,
            val groupId: String?,
            val groupType: GroupType?,
            val maxRounds: Int?,
            val minPlayerCount: Int,
            val maxPlayerCount: Int,
            val settings: Map<String, Any>,
            val language: String? = null,
            val region: Region? = null,
            val jewelPrice: Int? = null,
        )

        /**
         * Of all the command payloads, only this one implements SerializeNulls. Its null
         * attributes inside update are meant to be sent rather than dropped.
         */
        @JsonClass(generateAdapter = true)
        data class UpdateMatchOfferData(
            val matchOfferId: String,
            val update: UpdatableMatchOfferAttributes
        ) : SerializeNulls

        @JsonClass(generateAdapter = true)
        data class AcceptMatchOfferData(
            val matchOfferId: String,
            val jewelPrice: Int? = null,
        )

        @JsonClass(generateAdapter = true)
        data class StartMatchOfferData(
            val matchOfferId: String,
        )

        /**
         * The backend answers with a MatchOffers event carrying a list of offers.
         */
        @JsonClass(generateAdapter = true)
        data class GetMatchOffersData(
            val selectors: List<MatchOffersSelector>,
        )

        /**
         * This takes a collection, so several users can be added in one command. Removal below
         * takes a single userId.
         */
        @JsonClass(generateAdapter = true)
        data class AddMatchOfferPlayerData(
            val matchOfferId: String,
            val userIds: Collection<String>,
        )

        @JsonClass(generateAdapter = true)
        data class RemoveMatchOfferPlayerData(
            val matchOfferId: String,
            val userId: String
        )

        @JsonClass(generateAdapter = true)
        data class DeleteMatchOfferData(val matchOfferId: String)

        object Names {
            const val CreateMatchOffer = "CreateMatchOffer"
            const val UpdateMatchOffer = "UpdateMatchOffer"
            const val AcceptMatchOffer = "AcceptMatchOffer"
            const val GetMatchOffers = "GetMatchOffers"
            const val StartMatchOffer = "StartMatchOffer"
            /**
             * The wire string differs from the constant's name. Renaming the constant is harmless,
             * but changing the string changes what the backend receives.
             */
            const val AddMatchOfferPlayer = "AddPlayerToMatchOffer"
            const val RemoveMatchOfferPlayer = "RemoveMatchOfferPlayer"
            const val DeleteMatchOffer = "DeleteMatchOffer"
        }
    }

    object Events {

        /**
         * Created, updated and deleted events all carry the full MatchOffer, not just its id.
         */
        @JsonClass(generateAdapter = true)
        data class MatchOfferCreatedData(val matchOffer: MatchOffer) : MatchOfferEventData

        @JsonClass(generateAdapter = true)
        data class MatchOfferUpdatedData(val matchOffer: MatchOffer) : MatchOfferEventData

        @JsonClass(generateAdapter = true)
        data class MatchOfferDeletedData(val matchOffer: MatchOffer) : MatchOfferEventData

        @JsonClass(generateAdapter = true)
        data class MatchOffersData(val matchOffers: List<MatchOffer>) : MatchOfferEventData

        object Names {
            const val MatchOfferCreated = "MatchOfferCreated"
            const val MatchOfferUpdated = "MatchOfferUpdated"
            const val MatchOfferDeleted = "MatchOfferDeleted"
            const val MatchOffers = "MatchOffers"
        }
    }

    /**
     * This is a marker with no members. It groups the event payloads so callers can handle them
     * under one type.
     */
    interface MatchOfferEventData
}
