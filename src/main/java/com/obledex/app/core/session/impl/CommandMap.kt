/*
 * Tracks in-flight commands by id, each with a coroutine that calls a retry callback every 15
 * seconds. All map access holds the map's own lock.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class CommandMap(private val coroutineScope: CoroutineScope) {

    private val commands = HashMap<String, CommandEntry>()

    /**
     * Returns false and launches nothing if the id is already tracked. With retryCount 2,
     * onRetry(1) runs about 15 s after put and onRetry(2) about 30 s after; the entry stays until
     * remove or clear.
     */
    fun put(commandId: String, retryCount: Int = 1, onRetry: (Int) -> Unit): Boolean =
        synchronized(commands) {
            if (commands.containsKey(commandId))
                return false
            commands[commandId] = CommandEntry(commandId, coroutineScope.launch {
                repeat(retryCount) {
                    delay(15.seconds)
                    onRetry(it + 1)
                }
            })
            return true
        }

    /**
     * Cancels the retry job and returns the put time in milliseconds, or null if the id is not
     * tracked.
     */
    fun remove(commandId: String): Long? =
        synchronized(commands) {
            commands.remove(commandId)?.also {
                it.job.cancel()
            }?.timestamp
        }

    fun clear() {
        // The jobs are cancelled only after the lock is released.
        val commandsToRemove = synchronized(commands) {
            commands.values.toList().also {
                commands.clear()
            }
        }
        for (command in commandsToRemove)
            command.job.cancel()
    }

    internal data class CommandEntry(
        val commandId: String,
        val job: Job,
        val timestamp: Long = EloClock.currentTimeMillis(),
    )

}
