package com.obledex.app.game.impl

import com.obledex.app.core.LruSet
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.sdkbridge.SdkMessageLogHandler
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.coroutines.poll
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex

class DefaultMatchManager(
    private val gamePackageManager: GamePackageRepository,
    private val sessionManager: SessionManager,
    private val applicationScope: ApplicationScope,
    private val actorManager: ActorManager,
    settings: Settings,
    private val buildFlavor: BuildFlavor,
    private val messageLogHandler: SdkMessageLogHandler,
    private val groupManager: GroupManager,
    applicationLifecycle: ApplicationLifecycle,
    private val navigator: EloNavigation,
) :
    MatchManager {

    // region Init
    private val logger = EloLogger(this)
    private val mutex = Mutex()
    private val matchBehavior = MatchBehavior()
    private val matchContextMap = HashMap<MatchKey, DefaultMatchContext>()
    private val _events = EventChannel<MatchEvent>()
    private val activeMatchSubject = EventChannel<Match>()
    private val activeMatchMap = HashMap<String, Match>()
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()
    private
    val matchMap = MatchMap(logger = logger)
    internal val commandQueue =
        MatchCommandQueue(
            sessionManager = sessionManager,
            settings = settings,
            applicationScope = applicationScope,
            buildFlavor = buildFlavor
        )

    private
    val acknowledged = LruSet<MatchKey>(50)

    override val events: Flow<MatchEvent> = _events.asSharedFlow()
    override val activeMatches = MutableStateFlow<List<Match>>(emptyList())
    override val activeMatch: Flow<Match> = activeMatchSubject.asSharedFlow()
    /**
     * Stays null until the first match list is set.
     */
    override val matches = MutableStateFlow<Set<MatchKey>?>(null)

    init {
        logger.info { "init" }
        // start observing events once the first set of matches is known
        applicationScope.launch {
            // Matches starts as null, so null means no list has arrived yet, unlike an empty set.
            // This suspends until the first non-null value, and observeEvents runs once.
            matches.filter { it != null }.first()
            observeEvents()
        }

        val count = AtomicLong()

        // Both flows' values are discarded; each emission from either one only triggers another
        // poll.
        applicationLifecycle
            .map { state -> state == EloLifecycle.State.Open }
            .combine(navigator.navigatorController.state.map { navigatorState -> navigatorState }) { _, _ ->
                Unit
            }
            .poll(
                count,
                logger
            ) {
                // fetch the current matches and hand them to onMatchesUpdated
                runCatching {
                    val command = Command(
                        name = "GetMatches",
                        data = RemoteMatchApi.GetMatchesData(
                            listOf(
                                RemoteMatchApi.MatchesForActorSelector(false)
                            )
                        )
                    )
                    val event = sessionManager.invoke(
                        command,
                        false,
                        arrayOf(RemoteMatchApi.MatchesData::class)
                    )
                    // If the event data is not MatchesData, the cast throws ClassCastException.
                    // runCatching catches it and it is logged below.
                    val data = TypedEvent(event, event.data as RemoteMatchApi.MatchesData)
                        .data

                    onMatchesUpdated(data)
                }.getOrElse { ex ->
                    if (ex !is CancellationException) {
                        logger.error(ex) { "unable to update matches" }
                    }
                }
            }
            .launchIn(applicationScope)
    }
    // endregion

}
