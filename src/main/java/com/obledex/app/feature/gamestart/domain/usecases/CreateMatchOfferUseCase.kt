/*
 * Creates a match offer only after two gates pass: the user must be under the match count limit,
 * and, when a jewel price is given, must hold enough jewels; either failure logs at debug level
 * and returns null. Once past them, it builds a creation request, lets the match offer manager
 * produce the match context, and may post a match offer message to the group chat. It then tries
 * to bookmark the game and shows the game card for the new context before returning it.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.game.CreateMatchOfferRequest
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.domain.usecases.AutoSetGameBookmarkUseCase
import com.obledex.app.core.domain.usecases.MatchCountLimitExceededUseCase
import com.obledex.app.core.domain.usecases.SendMessageUseCase
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.IdUtils

class CreateMatchOfferUseCase(
    private val matchOfferManager: MatchOfferManager,
    private val gameCardManager: GameCardManager,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val matchCountLimitExceeded: MatchCountLimitExceededUseCase,
    private val autoSetGameBookmark: AutoSetGameBookmarkUseCase,
    private val sendMessage: SendMessageUseCase
) {
    private val logger = EloLogger()

    suspend operator fun invoke(
        gameId: String,
        groupKey: Group.Key?,
        minPlayerCount: Int,
        maxPlayerCount: Int,
        contentLanguage: String?,
        jewelPrice: Int? = null,
        matchOfferId: String = IdUtils.createMatchId(),
        maxRounds: Int? = null,
        sendChatMessage: Boolean = false,
    ): MatchContext? {
        // Runs before anything is created, so a refused call leaves no offer, message or bookmark
        // behind.
        if (matchCountLimitExceeded()) {
            logger.debug { "matchCountLimitExceeded" }
            return null
        }

        // The holding check runs only for priced offers; with a null jewelPrice the offer is
        // created without checking the balance.
        if (jewelPrice != null && !checkSufficientHoldingAmount(
                price = AssetPrice(Asset.Jewel, jewelPrice)
            )) {
            logger.debug { "insufficient holding amount" }
            return null
        }

        // Settings hold only "contentLanguage", and only when a language is given; a null language
        // sends an empty map.
        val context = mutableMapOf<String, String>()
        contentLanguage?.let { context["contentLanguage"] = it }
        val matchContext = matchOfferManager.createMatchContext(
            CreateMatchOfferRequest(
                matchOfferId = matchOfferId,
                gameId = gameId,
                groupKey = groupKey,
                maxRounds = maxRounds,
                minPlayerCount = minPlayerCount,
                maxPlayerCount = maxPlayerCount,
                settings = context,
                jewelPrice = jewelPrice
            )
        )
        // A chat message needs both a group and the flag, so offers without a group never post,
        // even with sendChatMessage set.
        if (groupKey != null && sendChatMessage) {
            // The message text is empty and the offer id comes from the returned context rather
            // than the parameter, so the chat points at whatever id the manager stored.
            sendMessage(
                chatId = ChatId.Group(groupKey.type, groupKey.id),
                message = "",
                type = MessageType.MatchOffer,
                payload = ChatMessagePayload.MatchOffer(
                    matchOfferId = matchContext.matchOfferId,
                    packageId = gameId,
                    minPlayerCount = minPlayerCount,
                    maxPlayerCount = maxPlayerCount
                )
            )
        }

        // A failing bookmark is swallowed here so it cannot stop the game card from being shown or
        // the context from being returned.
        runCatching { autoSetGameBookmark(gameId) }
        gameCardManager.showGame(matchContext, true)

        return matchContext
    }
}
