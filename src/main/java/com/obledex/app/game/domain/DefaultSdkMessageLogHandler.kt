/*
 * Forwards error-level SDK messages raised during a match to an analytics endpoint. invoke filters
 * by level, then launches a coroutine on the handler's own scope. That coroutine fetches the
 * current user and builds an SdkLog from the message, a per-instance reference id, the match
 * identifiers and the app version. It posts the log as a single-item Payload through a Retrofit
 * service built at construction. Failures are logged and never rethrown to the caller.
 */
package com.obledex.app.game.domain

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.sdkbridge.MessageLog
import com.obledex.app.core.business.game.sdkbridge.SdkMessageLogHandler
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.core.utils.JsonUtilsConverterFactory
import com.obledex.app.core.utils.retrofitBaseUrl
import com.obledex.app.core.application.actorUser
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.Locale

class DefaultSdkMessageLogHandler(
    private val eloConfig: EloBuildConfig,
    private val actorManager: ActorManager,
    private val jsonUtils: JsonUtils,
    private val okHttpClient: OkHttpClient,
    private val eloUrls: EloUrls
) : SdkMessageLogHandler {
    override fun invoke(match: Match, log: MessageLog) {
        // Only error-level SDK messages are forwarded to the analytics service
        if (log.level.lowercase(Locale.getDefault()) != "error") return
        // invoke returns right after launching, so the user lookup and the network post happen
        // after the caller has moved on.
        coroutineScope.launch {
            val user = actorManager.actorUser()
            val messageLog = SdkLog.valueOf(
                log,
                referenceId,
                user.userId,
                match.gameId,
                match.gameVersion,
                match.matchId,
                match.round,
                eloConfig.versionName,
            )
            // runCatching keeps a network or serialization failure inside the coroutine; the log
            // is reported once and not retried.
            runCatching {
                service.sendSdkLogs(Payload(listOf(messageLog)))
            }.onFailure { logger.error(it) { "unable to post SDK Log to analytics service" } }
                .onSuccess { logger.debug { "posted SDK Log to analytics service" } }
        }
    }

    private val logger = EloLogger()

    private val coroutineScope = DisposableCoroutineScope()

    /**
     * Generated once per handler, so every log this instance sends carries the same reference id.
     */
    private val referenceId = IdUtils.generateId()

    /**
     * Built eagerly when the handler is constructed, using the injected OkHttpClient and a
     * jsonUtils-backed converter to serialize Payload.
     */
    private val service = Retrofit.Builder()
        .baseUrl(eloUrls.analyticsService.retrofitBaseUrl)
        .client(okHttpClient)
        .addConverterFactory(JsonUtilsConverterFactory(jsonUtils))
        .build()
        .create(AnalyticsService::class.java)
}
