/*
 * Keeps campaigns by id and turns their triggers into cards on the card stack. Each added campaign
 * gets its stored data and a callback, and both that callback and triggerCampaign push (id, skip,
 * parameters) into one unbounded channel. A single coroutine drains the channel in order, writes a
 * trigger record for each entry and, unless skipped, adds the campaign's card. The mutex guards
 * the map and holds all map access until startup has emptied the namespace folder.
 */
package com.obledex.app.customcard.domain.repository

import android.content.Context
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.customcard.CustomCardManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.IOUtils
import java.io.File
import java.io.FileNotFoundException
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultCustomCardManager(
    private val applicationScope: ApplicationScope,
    private val context: Context,
    private val cardStack: CardStack,
    private val dataDao: DataDao
) : CustomCardManager {

    private val logger: Logger = EloLogger()

    private val campaigns = mutableMapOf<String, Campaign>()

    // Starts locked; released once the startup job has taken its snapshot of the campaigns.
    private val mutex = Mutex(true)
    /**
     * Unlimited capacity means trySend never suspends and does not drop entries while the channel
     * is open.
     */
    private val queue = Channel<Triple<String, Boolean, Any?>>(capacity = Channel.UNLIMITED)

    /**
     * Built anew on each access, under the app's files directory.
     */
    private val filesDir: File
        get() = File(context.filesDir, NAMESPACE)

    init {
        logger.debug { "init" }

        dataDao.initialize(NAMESPACE, NAMESPACE_VERSION)

        // Entries are handled one at a time in send order; a record with the current date is
        // written even when skip is true.
        applicationScope.launch {
            for ((id, skip, parameters) in queue) {
                logger.debug { "campaign $id triggered; skip=$skip" }
                dataDao.put(NAMESPACE, id, CampaignData(Date(), false))

                if (!skip) {
                    try {
                        showCustomCard(id, parameters)
                    } catch (t: Throwable) {
                        // Cancellation goes unlogged so shutting down the scope stays quiet; any
                        // other failure is logged and the loop moves on to the next entry.
                        if (t !is CancellationException) {
                            logger.error("unable to show custom card for campaign {}", id, t)
                        }
                    }
                }
            }
        }

        applicationScope.launch(Dispatchers.IO) {
            IOUtils.mkdirs(filesDir)
            IOUtils.emptyDirectory(filesDir)

            // Copied while the lock is still held, so no addCampaign can change the map during the
            // copy.
            val campaignsCopy = campaigns.entries.toList()
            mutex.unlock()

            campaignsCopy.forEach { (id, campaign) ->
                val campaignData = dataDao.get<CampaignData?>(NAMESPACE, id, typeOf<CampaignData>())
                logger.debug { "initializing campaign $id, data=$campaignData" }
                campaign.listen(campaignData) { skip, parameters ->
                    queue.trySend(Triple(id, skip, parameters))
                }
            }
        }
    }

    @Throws(FileNotFoundException::class)
    private suspend fun showCustomCard(campaignId: String, parameters: Any?) {
        // Suspends until startup releases the lock; a campaign removed since its trigger is
        // skipped silently, as is a null view model.
        val campaign = mutex.withLock {
            campaigns[campaignId]
        } ?: return
        val cardModel = campaign.createViewModel(campaignId, parameters) ?: return
        cardStack.addCard(cardModel, campaign.showAsFirstCard)
    }

    override suspend fun resetCampaigns() {
        // Clears only the stored trigger records; campaigns in the map stay registered.
        dataDao.truncate(NAMESPACE)
    }

    override suspend fun addCampaign(campaignId: String, campaign: Campaign) {
        mutex.withLock {
            // A duplicate id is logged with a stack trace but still replaces the old campaign, and
            // listen is then called on the new one.
            if (campaigns[campaignId] != null) {
                logger.error(Throwable()) { "campaing $campaignId already added" }
            }
            campaigns[campaignId] = campaign
        }

        val campaignData = dataDao.get<CampaignData?>(NAMESPACE, campaignId, typeOf<CampaignData>())

        logger.debug { "initializing campaign $campaignId, data=$campaignData" }

        // Called outside the lock, so the map stays available while the campaign sets up its
        // listener.
        campaign.listen(campaignData) { skip, parameters ->
            queue.trySend(Triple(campaignId, skip, parameters))
        }
    }

    override suspend fun removeCampaign(campaignId: String): Campaign? {
        return mutex.withLock {
            // The campaign's callback is not detached; later triggers for this id are still
            // recorded but show no card.
            campaigns.remove(campaignId)
        }
    }

    override suspend fun getCampaign(campaignId: String): Campaign? {
        return mutex.withLock {
            campaigns[campaignId]
        }
    }

    override fun triggerCampaign(campaignId: String, parameters: Any?) {
        // Always enqueued with skip false, so showing a card is attempted.
        queue.trySend(Triple(campaignId, false, parameters))
    }

    private companion object {
        const val NAMESPACE = "custom-cards"
        const val NAMESPACE_VERSION = "1"
    }
}
