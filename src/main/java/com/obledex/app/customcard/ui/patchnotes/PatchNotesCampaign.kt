/*
 * Decides, at most once per app version, whether to offer a patch-notes card, and builds that
 * card's view model. listen compares the build's version with the last version stored in the
 * preferences data store, skips new accounts, and loads notes for the device language from a
 * bundled JSON asset. It calls the callback only when the asset's version matches the build.
 * updateDataStore records the current version so later listen calls stop early; it runs when the
 * card is skipped and when the view model's own callback fires.
 */
package com.obledex.app.customcard.ui.patchnotes

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.user.age
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.Semver
import com.obledex.app.customcard.ui.patchnotes.viewmodel.PatchNotes
import com.obledex.app.customcard.ui.patchnotes.viewmodel.PatchNotesViewModel

import java.util.Locale

import kotlin.time.Duration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull

internal class PatchNotesCampaign(
    private val coroutineScope: ApplicationScope,
    private val context: Context,
    private val jsonUtils: JsonUtils,
    private val actorManager: ActorManager,
    private val eloConfig: EloBuildConfig,
    private val dataStore: PreferencesDataStore,
) : Campaign {

    private val logger: Logger = EloLogger()

    @Volatile
    var patchNotes: String? = null

    override fun listen(
        data: CampaignData?,
        callback: (isCachedData: Boolean, data: Any?) -> Unit
    ) {
        coroutineScope.launch(Dispatchers.IO) {
            // If the data flow completes without emitting, listen ends without any check or write.
            val campaignState = dataStore.data.firstOrNull() ?: return@launch

            // Uses the same compact form that updateDataStore stores, so the two strings can be
            // compared directly.
            val currentVersionName = Semver(eloConfig.versionName).toString(Semver.Style.COMPACT)
            val currentVersionCode = eloConfig.versionCode

            val lastShownVersionName = campaignState[versionNameKey]
            val lastShownVersionCode = campaignState[versionCodeKey]

            // A match on either the stored code or the stored name counts as already shown.
            if (lastShownVersionCode == currentVersionCode || lastShownVersionName == currentVersionName) {
                logger.debug { "patchnotes already shown: versionCode=${lastShownVersionCode}; versionName=${lastShownVersionName}" }
                return@launch
            }

            val user = actorManager.actorUser()
            // An account with no known age counts as zero days old. For example, 1 day 23 hours
            // gives inWholeDays 1, which is skipped. The version is still marked as shown, so
            // these notes never appear later.
            val accountAge = user.age() ?: Duration.ZERO
            if (accountAge.inWholeDays < 2) { // don't show this to new users
                updateDataStore()
                return@launch
            }

            // An exception while opening or parsing marks the version as shown. A null result
            // returns without writing, so the next listen call tries again.
            val patchNotesModel: PatchNotes = try {
                context.assets.open("customcards/patchnotes/patchnotes.json")
                    .use { inputStream ->
                        jsonUtils.deserialize<PatchNotes?>(inputStream)
                    }
            } catch (t: Throwable) {
                updateDataStore()
                return@launch
            } ?: return@launch

            // Notes are looked up by language code only, so de-DE and de-AT both read "de". A
            // missing or blank entry returns without writing.
            val notes = patchNotesModel.localizations[Locale.getDefault().language]
            if (notes == null || notes.isBlank()) {
                return@launch
            }
            patchNotes = notes

            if (patchNotesModel.versionCode != null || patchNotesModel.versionName != null) {
                // && binds tighter than ||, so this matches when the asset's code is set and equal
                // to the build's, or when its name equals the compact current name. Nothing is
                // written here; the version is recorded only through the view model's callback.
                if (patchNotesModel.versionCode != null && currentVersionCode == patchNotesModel.versionCode || patchNotesModel.versionName == currentVersionName) {
                    callback(false, notes)
                } else {
                    logger.debug { "patchnotes version doesn't match" }
                    updateDataStore()
                }
            } else {
                logger.debug { "patchnotes has no version information set" }
                updateDataStore()
            }
        }
    }

    /**
     * Reads the same asset as listen, on the IO dispatcher, and turns any failure or missing
     * language into null.
     */
    private suspend fun localizedPatchNotes(): String? {
        val patchNotesModel: PatchNotes = try {
            withContext(Dispatchers.IO) {
                context.assets.open("customcards/patchnotes/patchnotes.json")
                    .use { inputStream ->
                        jsonUtils.deserialize<PatchNotes?>(inputStream)
                    }
            }
        } catch (t: Throwable) {
            null
        } ?: return null

        val notes = patchNotesModel.localizations[Locale.getDefault().language]
        if (notes == null || notes.isBlank()) {
            return null
        }

        return notes
    }

    override suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel {
        // Prefers the notes string passed from listen's callback, then re-reads the asset, and
        // falls back to "empty".
        val content = parameters as? String ?: localizedPatchNotes() ?: "empty"
        return PatchNotesViewModel(eloConfig, content) {
            // Launched in the application scope, so the write is not tied to the card's own
            // lifetime.
            coroutineScope.launch {
                updateDataStore()
            }
        }
    }

    /**
     * Both keys are written in one edit, so code and name change together.
     */
    internal suspend fun updateDataStore() {
        dataStore.edit { prefs ->
            prefs[versionCodeKey] = eloConfig.versionCode
            prefs[versionNameKey] =
                Semver(eloConfig.versionName).toString(Semver.Style.COMPACT)
        }
    }

    /**
     * Overwrites both stored keys, so later listen calls compare the build against these values
     * instead of the last recorded version.
     */
    suspend fun reset() {
        dataStore.edit { prefs ->
            prefs[versionCodeKey] = 0
            prefs[versionNameKey] = ""
        }
    }

    suspend fun trigger() {

    }

    override val showAsFirstCard: Boolean
        get() = super.showAsFirstCard
}

/**
 * Shared by listen, updateDataStore and reset.
 */
internal val versionCodeKey = intPreferencesKey("patchnotes_version_code")
internal val versionNameKey = stringPreferencesKey("patchnotes_version_name")
