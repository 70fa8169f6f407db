/*
 * Collects a bug report from navigation state, the current card or match, build settings and
 * caller-supplied data, then saves it locally and hands the upload to a background worker. The
 * saved report and the work request share only the report id, so the entity is put into local
 * storage before the work is enqueued. A second path sends password-reset requests straight to the
 * remote data source, with no local copy and no worker.
 */
package com.obledex.app.feature.bugreport.domain.managers

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.obledex.app.core.android.DeviceId
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.ErrorLogData
import com.obledex.app.core.application.asString
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.sdkbridge.MessageLog
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.PuzzleMatchArgs
import com.obledex.app.core.components.navigator.TournamentMatchArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.NanoIdUtils
import com.obledex.app.feature.bugreport.data.datasource.LocalBugreportDataSource
import com.obledex.app.feature.bugreport.data.datasource.RemoteBugreportDataSource
import com.obledex.app.feature.bugreport.data.entities.LocalBugreportEntity
import com.obledex.app.feature.bugreport.data.entities.RemoteBugreportEntity
import com.obledex.app.feature.bugreport.domain.usecases.UpdateBugreportMailAddressUseCase
import com.obledex.app.game.domain.models.GameCardModel
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.reflect.typeOf

class BugreportManager internal constructor(
    private val context: Context,
    private val updateBugreportMailAddress: UpdateBugreportMailAddressUseCase,
    private val applicationScope: ApplicationScope,
    private val localBugreportDataSource: LocalBugreportDataSource,
    private val remoteBugreportDataSource: RemoteBugreportDataSource,
    private val buildConfig: EloBuildConfig,
    private val navigator: EloNavigation,
    private val cardStack: CardStack,
    private val matchManager: MatchManager,

    private val jsonUtils: JsonUtils,
) {
    private val logger = EloLogger()
    /**
     * Obtained once at construction from the given context and reused for every report.
     */
    private val workManager = WorkManager.getInstance(context)

    fun sendReport(
        actor: User?,
        mailAddress: String?,
        description: String? = null,
        screenshots: List<Uri> = listOf(),
        logs: Iterable<ErrorLogData> = listOf(),
        attributes: Map<String, String> = mapOf(),
    ) {
        // The caller returns at once; all gathering, storing and enqueuing runs later in the
        // application-wide coroutine scope.
        applicationScope.launch {
            val navState = navigator.navigatorController.state.value
            // Skip the bug report screen itself and use the screen below it instead
            val currentScreen = (navState.activeScreen?.name?.takeIf {
                it != ScreenName.Bugreport
            } ?: navState.backstack
                .getOrNull(navState.backstack.size - 2)?.name)

            // The first backstack entry from the start that carries tournament or puzzle match
            // args wins; only when none does is the match key taken from a game card on top of the
            // card stack.
            val matchKey: MatchKey? = navState.backstack.firstNotNullOfOrNull { entry ->
                val args = entry.destination.args
                (args as? TournamentMatchArgs)?.matchKey
                    ?: (args as? PuzzleMatchArgs)?.matchKey
            } ?: run {
                (cardStack.topCard.value.cardModel as? GameCardModel)
                    ?.let { card ->
                        card.gameContext
                            ?.currentMatchContext
                            ?.currentMatch
                            ?.matchKey
                    }
            }

            logger.debug { "sendReport: mailAddress=$mailAddress; ${screenshots.size} " +
                    "screenshots; webViewVersion=${buildConfig.webViewVersion}; matchKey=$matchKey" }

            // Caller attributes are merged over this map when the entity is built, so a caller key
            // with the same name replaces the value set here.
            val data = mutableMapOf(
                "WebViewVersion" to buildConfig.webViewVersion,
                "MemoryClass" to buildConfig.memoryClass.toString(),
                "CurrentScreen" to (currentScreen?.javaClass?.simpleName ?: "<empty>"),
                "OS Version" to Build.VERSION.SDK_INT.toString(),
            )
            // The premium attribute is added only for a known premium actor; a null actor adds
            // nothing.
            if (actor?.premium == true) {
                data["PremiumType"] = "Plus"
            }
            // Added only when a device id is available.
            DeviceId(context)?.let { data["DeviceId"] = it }

            var messageLogData: String? = null
            var offendingContent: String? = null
            // A caller that already supplies OffendingContent skips the match lookup entirely, so
            // no game fields, match JSON or message log are attached.
            if (matchKey != null && !attributes.containsKey("OffendingContent")) {
                // A failing match load is swallowed, and the report is still sent without the
                // match fields.
                runCatching {
                    matchManager.loadMatch(matchKey)
                }.getOrNull()?.let {
                    data["GameId"] = it.gameId
                    data["GameVersion"] = it.gameVersion
                    // A puzzle id takes precedence, so a match with both puzzle and tournament ids
                    // is reported as "Puzzle".
                    data["MatchContext"] = when {
                        it.currentMatch.puzzleId != null -> "Puzzle"
                        it.currentMatch.tournamentId != null -> "Tournament"
                        else -> "Regular"
                    }
                    offendingContent = jsonUtils
                        .serialize(it.currentMatch, typeOf<Match>(), false)
                    messageLogData = jsonUtils.serialize(
                        it.logEvents.values(),
                        typeOf<List<MessageLog>>(),
                        false,
                    )
                }
            }

            // Each log entry becomes one line of a single string.
            var logString = logs.joinToString("\n") { it.asString() }

            // Keep only the most recent part of the logs
            if (logString.length > 50000) {
                // Example: a 62,000-character log is cut at index 12,000, keeping the newest
                // 50,000 characters.
                logString = logString.substring(logString.length - 50000)
            }

            // The user id falls back to the caller's "UserId" attribute when there is no actor.
            val bugreport = LocalBugreportEntity(
                id = NanoIdUtils.randomNanoId(size = 10),
                userId = actor?.userId ?: attributes["UserId"],
                nickname = actor?.nickname,
                mailAddress = mailAddress,
                description = description,
                screenshots = screenshots.map { it.toString() },
                logs = logString,
                clientVersion = buildConfig.versionName,
                matchId = matchKey?.matchId,
                round = matchKey?.round,
                attributes = data + attributes,
                matchJson = offendingContent,
                matchLogs = messageLogData,
            ).also { localBugreportDataSource.put(it) }

            // The work input holds only the report id, so the stored entity is the sole source of
            // the report's content for the worker.
            workManager.enqueue(
                request = OneTimeWorkRequest.Builder(BugreportWorker::class.java)
                    .setInputData(Data.Builder().putString("bugreportId", bugreport.id).build())
                    .addTag("bugreport")
                    .build()
            )

            // The mail address is updated after enqueuing and only when one was given.
            if (mailAddress != null) updateBugreportMailAddress(mailAddress)
        }
    }

    /**
     * Suspends until the remote post finishes, and any failure from it reaches the caller rather
     * than being retried by a worker.
     */
    suspend fun requestPassword(eloId: String, email: String) {
        val data = mutableMapOf(
            "eloId" to eloId,

            "locale" to Locale.getDefault().toString(),
        )
        // Same optional device id as in bug reports; it is left out when unavailable.
        com.obledex.app.core.android.DeviceId(context)?.let { data["DeviceId"] = it }
        remoteBugreportDataSource.post(
            RemoteBugreportEntity(
                type = "PasswordReset",
                null,
                clientVersion = buildConfig.versionName,
                email = email,
                attributes = data,
                tags = listOf("password-recovery"),
            ),
        )
    }
}
