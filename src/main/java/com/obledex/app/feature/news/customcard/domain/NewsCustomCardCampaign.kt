package com.obledex.app.feature.news.customcard.domain

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.news.customcard.viewmodel.NewsCustomCardViewModel
import com.obledex.app.feature.news.domain.models.BlogType
import com.obledex.app.feature.news.domain.repository.NewsManager
import java.util.Locale
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Shows the welcome news that the actor has not read yet as a custom card; the parameters of a
 * card are the blog's id. Consuming the card marks the blog as read.
 */
class NewsCustomCardCampaign(
    private val newsManager: NewsManager,
    private val applicationScope: ApplicationScope,
    scoringManager: ScoringManager,
    private val actorsManager: ActorManager,
    private val navigation: EloNavigation,
    private val cardStack: CardStack,
) : Campaign {

    override fun listen(data: CampaignData?, callback: (Boolean, Any?) -> Unit) {
        applicationScope.launch {
            // Waits for a signed-in actor, as the other campaigns do, then until the news are stored and one of them is an unread welcome news.
            actorsManager.actorUser()
            val blog = newsManager.news
                .map {
                    newsManager.listNews(Locale.getDefault())
                        .firstOrNull { it.blogType == BlogType.WelcomeNews && it.readTime == null }
                }
                .filterNotNull()
                .first()
            callback(false, blog.id)
        }
    }

    override suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel? {
        val id = (parameters as? Number)?.toLong() ?: return null
        val locale = Locale.getDefault()
        val blog = newsManager.getNewsById(locale, id) ?: return null
        return NewsCustomCardViewModel(
            blog = blog,
            navigator = navigation,
            applicationScope = applicationScope,
            onConsumed = {
                applicationScope.launch { newsManager.markNewsAsRead(locale, listOf(blog.id)) }
            },
            dismiss = { viewModel ->
                applicationScope.launch { cardStack.removeCard(viewModel) }
            },
        )
    }
}
