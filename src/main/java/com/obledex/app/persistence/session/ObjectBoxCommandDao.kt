/*
 * Stores Command objects as JSON strings in ObjectBox rows looked up by commandId, backing
 * CommandDao. put and delete hold one Mutex and both use a shared prebuilt query whose commandId
 * parameter they set on each call. put keeps a row's first timestamp and replaces only its JSON.
 * queryAll returns commands ordered by that timestamp and removes rows whose JSON cannot be read.
 */
package com.obledex.app.persistence.session

import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.impl.CommandDao
import com.obledex.app.core.utils.EloClock
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import kotlin.reflect.typeOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

public class ObjectBoxCommandDao(
    boxStore: BoxStore,
    private val jsonUtils: JsonUtils,
) : CommandDao {
    private val logger = EloLogger()
    private val commandBox: Box<CommandEntity> = boxStore.boxFor(CommandEntity::class.java)

    /**
     * Built once and reused; the parameter is set before every findUnique, so callers share this
     * query's state.
     */
    private val commandByIdQuery: Query<CommandEntity> = commandBox
        .query()
        .equal(
            CommandEntity_.commandId,
            "",
            QueryBuilder.StringOrder.CASE_SENSITIVE
        )
        .build()

    private val mutex = Mutex()

    override suspend fun put(command: Command) {
        // Holding the lock across lookup and save keeps another caller from changing the shared
        // query parameter in between, and stops two puts of one commandId from each creating a
        // row.
        mutex.withLock {
            // Get or create
            val entity = commandByIdQuery.setParameter(
                CommandEntity_.commandId,
                command.commandId,
            )
                .findUnique()
                ?: CommandEntity(
                    commandId = command.commandId,
                    timestamp = EloClock.currentTimeMillis(),
                )

            // Update JSON
            entity.commandJson = jsonUtils.serialize(command, typeOf<Command>(), false)
            logger.debug { "put: " + entity.commandJson }

            // Save
            commandBox.put(entity)
        }
    }

    override suspend fun delete(commandId: String) {
        mutex.withLock {
            val entity = commandByIdQuery.setParameter(
                CommandEntity_.commandId,
                commandId,
            ).findUnique() ?: return
            logger.debug { "delete: $commandId" }
            commandBox.remove(entity.id)
        }
    }

    override suspend fun queryAll(): List<Command> {
        val commands = mutableListOf<Command>()
        // Updates keep the original timestamp, so order follows each command's first put: put A at
        // 100, B at 200, A again gives A, B.
        commandBox
            .all
            .sortedBy { it.timestamp }
            .forEach { entity ->
                runCatching {
                    // If this throws, the row is logged and removed and its command is left out of
                    // the result, so later calls no longer see it.
                    val command = jsonUtils.deserialize<Command>(
                        entity.commandJson,
                        typeOf<Command>()
                    )
                    commands.add(command)
                }
                    .onFailure { e ->
                        logger.error(e) { "unable to deserialize entity: " + entity.commandJson }
                        // Delete
                        commandBox.remove(entity)
                    }
            }
        return commands
    }
}
