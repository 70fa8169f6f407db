/*
 * Configures Instabug bug reporting, crash reporting and surveys at app startup through
 * androidx.startup, after EloInitializer has run. Before building the SDK it deletes Instabug's
 * local databases whenever the stored schema version differs from DbVersion. It also registers a
 * report-submit handler that attaches user, device, error-log and current-match details to each
 * report. The injected Koin fields resolve lazily on first use, either during create or later when
 * a report is submitted.
 */
package com.obledex.app.application.initialization

import android.content.Context
import androidx.startup.Initializer
import com.obledex.app.EloAndroidApplication
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.ErrorLogData
import com.obledex.app.core.application.ErrorLogDataLite
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.sdkbridge.MessageLog
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.game.gamecard.model.GameCardModel
import com.instabug.bug.BugReporting
import com.instabug.crash.CrashReporting
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.invocation.InstabugInvocationEvent
import com.instabug.library.ui.onboarding.WelcomeMessage
import com.instabug.survey.Surveys
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.reflect.typeOf
import kotlin.time.TimeSource

class InstabugInitializer : Initializer<Unit>, KoinComponent {
    private val logger = EloLogger()

    private val jsonUtils: JsonUtils by inject()
    private val settings: Settings by inject()
    private val cardStack: CardStack by inject()
    private val eloConfig: EloBuildConfig by inject()
    private val actorManager: ActorManager by inject()

    override fun create(context: Context) {
        val mark = TimeSource.Monotonic.markNow()
        doCreate(context)
        val duration = mark.elapsedNow()
        logger.info { "initializing took $duration" }
    }

    private fun doCreate(context: Context) {
        // The cast expects the application object; any other Context throws ClassCastException.
        val application = context as EloAndroidApplication
        // Live and Beta share one token, and every other flavor gets the dev token.
        val token = when (eloConfig.flavor) {
            BuildFlavor.Live, BuildFlavor.Beta -> "YOUR_INSTABUG_LIVE_TOKEN"
            else -> "YOUR_INSTABUG_DEV_TOKEN"
        }

        // Wipe Instabug's local databases whenever the stored schema version differs
        if (settings.getInt("instabug_db_version", 0) != DbVersion) {
            // Deletion failures are swallowed and the version is still saved, so the wipe is tried
            // once per version change. Because the default is 0 and DbVersion is 1, a first launch
            // with no stored value also wipes.
            runCatching {
                context.deleteDatabase("instabug.db")
                context.deleteDatabase("instabug_encrypted.db")
            }
            settings.putInt("instabug_db_version", DbVersion)
        }

        // Shaking the device opens the reporting UI, and in-app messaging stays off.
        Instabug.Builder(application, token)
            .setInvocationEvents(InstabugInvocationEvent.SHAKE)
            .setInAppMessagingState(Feature.State.DISABLED)
            .build()

        Instabug.setWelcomeMessageState(WelcomeMessage.State.DISABLED)

        BugReporting.setAutoScreenRecordingEnabled(false)
        BugReporting.setScreenshotByMediaProjectionEnabled(true)

        CrashReporting.setAnrState(Feature.State.DISABLED)
        Surveys.setState(Feature.State.ENABLED)

        // The handler runs on every report submission. When actorUser is null, userId and
        // isPremium fall back to the values stored in settings.
        Instabug.onReportSubmitHandler { report ->
            val user = actorManager.actorUser.value

            report.setUserAttribute("userId", user?.userId ?: settings.userId)
            report.setUserAttribute("isPremium", (user?.premium ?: settings.isPremium).toString())
            application.webViewVersion?.let { report.setUserAttribute("webViewVersion", it) }
            report.setUserAttribute("memoryClass", application.memoryClass.toString())
            report.setUserAttribute(
                "errorLog",
                jsonUtils.serialize(
                    application.errorLog.logs.map(ErrorLogData::toLite),
                    typeOf<List<ErrorLogDataLite>>(),
                    false
                )
            )

            // Match attributes are added only if the top card is a CardContainerViewModel whose
            // default item is a GameCardModel holding an AbstractMatchContext. Any other type, or
            // a defaultCard index out of range (getOrNull), skips them silently. For example,
            // gameId "g", matchId 7 and round 2 give "g[7:2]".
            val currentTopCard = cardStack.topCard.value.cardModel
            if (currentTopCard != null) {
                (currentTopCard as? CardContainerViewModel)?.let { it.itemList.getOrNull(it.defaultCard) }
                    ?.let { it as? GameCardModel }
                    ?.gameContext?.currentMatchContext
                    ?.let { it as? AbstractMatchContext }
                    ?.let { matchContext ->
                        report.setUserAttribute("currentMatchId", "${matchContext.gameId}[${matchContext.matchId}:${matchContext.round}]")
                        report.setUserAttribute("currentMatch", jsonUtils.serialize(matchContext.currentMatch, typeOf<Match>(), false))

                        // runBlocking suspends nothing: it blocks the submitting thread until the
                        // log values are collected.
                        val messageLogs = runBlocking { matchContext.logEvents.values() }

                        report.setUserAttribute("currentMatchLogs", jsonUtils.serialize(messageLogs, typeOf<List<MessageLog>>(), false))
                    }
            }
        }
    }

    /**
     * Makes App Startup run EloInitializer before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf(EloInitializer::class.java)
    }

    companion object {
        /**
         * Changing this value forces the database wipe on the next launch.
         */
        const val DbVersion = 1
    }
}
