package com.obledex.app.game.impl

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.getKey
import com.obledex.app.core.business.gamepackage.MissingGamePackageException
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.TypedEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultMatchManager(
    private val gamePackageManager: GamePackageRepository,
    private val logger: Logger,
    private val commandQueue: MatchCommandQueue,
): MatchManager {

    // Expected event data type per pending command id.
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()

    // Sends the UseWildcard command, loads the game package of the returned match
    // and creates the match context for it.
    @Throws(MissingGamePackageException::class)
    override suspend fun useWildcard(wildcardId: String): AbstractMatchContext {
        logger.debug { "useWildcard: wildardId=$wildcardId" }
        val command = Command(
            "UseWildcard",
            data = RemoteMatchApi.UseWildcardData(wildcardId)
        )

        logger.debug { "invokeCommand: $command" }
        // Registered before the command is queued, so the expected data type for this id is
        // already known when a reply is handled.
        pendingCommands[command.commandId] = RemoteMatchApi.WildcardUsedData::class.java
        // The queued command and the wait for its reply run on the IO dispatcher, off the caller's
        // context.
        val result = withContext(Dispatchers.IO) {
            val response = commandQueue(
                null,
                command,
                arrayOf(RemoteMatchApi.WildcardUsedData::class)
            )
            // The cast throws ClassCastException if the response carries any other data type.
            val data = response.data as RemoteMatchApi.WildcardUsedData
            TypedEvent(response, data)
        }

        val match = result.data.match
        // The package must match both game id and version; if none is found, no match context is
        // created.
        val gp = gamePackageManager.gamePackage(match.gameId, match.gameVersion)
            ?: throw MissingGamePackageException()
        return createMatchContext(match.getKey(), match, gp)
    }

    override suspend fun quitMatch(
        match: MatchKey,
        reason: RemoteMatchApi.QuitReason,
        nextMatchId: String?,
        description: String?,
    ) {
        quitMatch(match, reason, nextMatchId, description, false)
    }

}
