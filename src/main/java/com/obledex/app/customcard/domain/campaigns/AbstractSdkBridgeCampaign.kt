/*
 * Builds a card view model for a campaign whose assets come from a zip archive at a URL the
 * subclass supplies. createViewModel first makes sure the archive is extracted into a directory
 * for that campaign id, downloading it only when that directory is missing. It then builds a match
 * context and view model from the extracted files. When the card reports consumption, the view
 * model's callback writes a CampaignData record to dataDao under the campaign id.
 */
package com.obledex.app.customcard.domain.campaigns

import android.content.Context
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.IOUtils
import com.obledex.app.core.utils.stream
import com.obledex.app.customcard.domain.matchcontext.CustomCardMatchContext
import com.obledex.app.customcard.ui.sdkbrigebased.CustomCardViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.util.Date
import kotlin.reflect.typeOf
import java.util.Locale

abstract class AbstractSdkBridgeCampaign(
    private val applicationScope: ApplicationScope,
    private val okHttpClient: OkHttpClient,
    private val context: Context,
    private val jsonUtils: JsonUtils,
    private val dataDao: DataDao,
    private val actorManager: ActorManager,
    private val deepLinkHandler: DeepLinkHandler,
    private val eloActivity: EloActivity,
    private val cardStack: CardStack,
) : Campaign {

    private val logger by lazy { EloLogger() }

    /**
     * Every campaign id of one subclass fetches this same archive, but each id gets its own cache
     * directory.
     */
    abstract val url: String
    private val filesDir get() = File(context.filesDir, "custom-cards")
    /**
     * For campaignId "abc", assets live in filesDir/custom-cards/abc.
     */
    override suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel {
        val gameFiles = load(url, File(filesDir, campaignId))
        val actorUser = actorManager.actorUser()
        val matchContext = CustomCardMatchContext.create(actorUser.userId, gameFiles, context, jsonUtils)
        return CustomCardViewModel(actorUser.userId, matchContext, deepLinkHandler, eloActivity, cardStack, gameFiles) { consumed ->
            logger.debug { "campaign $campaignId consumed with $consumed" }
            // The write is launched in applicationScope, so the callback returns before the record
            // is stored.
            applicationScope.launch {
                // An existing record keeps its other fields and only gets lastConsumed replaced;
                // with no record, a new one is built from the current time and consumed.
                val campaignData = dataDao.get<CampaignData?>(NAMESPACE, campaignId, typeOf<CampaignData>())?.copy(lastConsumed = consumed) ?: CampaignData(Date(), consumed)
                dataDao.put(NAMESPACE, campaignId, campaignData)
            }
        }
    }

    private suspend fun load(
        archiveUrl: String,
        dir: File,
        language: String = Locale.getDefault().language
    ): GamePackageFiles {
        // Only the directory's existence is checked, so once it is present the archive is never
        // fetched again.
        if(dir.exists()) {
            logger.debug { "found cached assets for $archiveUrl in directory $dir" }
        } else {
            logger.debug { "fetching assets from $archiveUrl and unzipping to $dir" }
            withContext(Dispatchers.IO) {
                okHttpClient.stream(archiveUrl) { stream ->
                    val tmpDir = File(context.cacheDir, "custom-card/download")
                    IOUtils.mkdirs(tmpDir)
                    // Extracting into a temp directory and renaming afterwards means dir only
                    // appears after unzip returns; if unzip throws, dir stays absent and the next
                    // call downloads again.
                    IOUtils.unzip(stream, tmpDir)
                    dir.delete()
                    // This exception leaves load and createViewModel, so no view model is
                    // returned.
                    if (!tmpDir.renameTo(dir)) throw IOException("unable to rename tmp directory")
                }
            }
        }
        // The language defaults to the device locale's language code, such as "en".
        return GamePackageFiles(dir, 1080, language)
    }
    private companion object {
        @Deprecated("Remove after smm campaign")
        const val NAMESPACE = "custom-cards"
        @Deprecated("Remove after smm campaign")
        const val NAMESPACE_VERSION = "1"
    }
}
