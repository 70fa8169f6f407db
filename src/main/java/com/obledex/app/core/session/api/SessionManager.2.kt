package com.obledex.app.core.session.api

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

interface SessionManager {
	val session: StateFlow<Session?>
	val sessionState: StateFlow<SessionState>

	fun removeEventHandler(prioritizedHandler: PrioritizedEventHandler)
	fun addEventHandler(prioritizedHandler: PrioritizedEventHandler)

	suspend fun start()
	suspend fun stop()
	suspend fun restart()

	suspend operator fun invoke(command: Command, persist: Boolean, vararg eventClasses: KClass<out Any?>): Event
}

/**
 * Converts event to the typed event.
 */
suspend inline operator fun <reified T: Any> SessionManager.invoke(command: Command, persist: Boolean = false): TypedEvent<T> {
	val event = this(command, persist, T::class)
	// Throws if the event data is null or not a T, since the reified cast is checked at runtime.
	return TypedEvent(event, event.data as T)
}

/**
 * Executes [block] whenever session id in [SessionState] is changed.
 *
 * @param coroutineScope specifies scope in which newly created session block will run.
 * @param block suspendable block that receives coroutine scope and session id.
 */

suspend inline fun SessionManager.onSessionChanged(coroutineScope: CoroutineScope,
                                                   crossinline block: suspend CoroutineScope.(String)->Unit) {
	// StateFlow collection never completes, so this call suspends until the calling coroutine is
	// cancelled.
	var sessionId = null as String?
	var job = null as Job?
	sessionState.collect {
		// Clearing the id after a failure makes a reconnect with the same session id launch the
		// block again.
		if (it is SessionState.Failure)
			sessionId = null
		if (it is SessionState.Connected && it.sessionId != sessionId) {
			sessionId = it.sessionId
			// Cancelling the previous block first keeps at most one launched job per session.
			job?.cancel()
			job = coroutineScope.launch { block(it.sessionId) }
		}
	}
}

/**
 * Returns at once if a session is already set; otherwise suspends until one appears.
 */
suspend fun SessionManager.awaitSession(): Session = session.filterNotNull().first()
