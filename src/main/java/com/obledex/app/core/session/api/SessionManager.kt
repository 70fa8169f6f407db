package com.obledex.app.core.session.api

import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The vararg in invoke follows a defaulted persist. Result classes passed positionally therefore
 * also require persist, unless clazzes is named.
 */
interface SessionManager {
  /**
   * 현재 세션 ID
   */
  val sessionId: String?

  /**
   * session is nullable, so its collectors must handle null as well as values.
   */
  val session: StateFlow<Session?>

  /**
   * 로그인/로그아웃 상태
   */
  val loginState: StateFlow<LoginResponse?>

  val sessionState: StateFlow<SessionState>

  /**
   * [Command] 흐름
   */
  val commands: Flow<Command>

  /**
   * [Event] 흐름
   */
  val events: Flow<Event>

  /**
   * Nickname을 통해 서버에 로그인
   */
  suspend fun loginByNickname(nickname: String, password: String): LoginResponse

  /**
   * UserId를 통해 서버에 로그인
   */
  suspend fun loginByUserId(userId: String, password: String): LoginResponse

  /**
   * FacebookToken을 통해 서버에 로그인
   */
  suspend fun loginByFacebook(token: String): LoginResponse

  /**
   * [sessionId] 세션을 연다
   */
  suspend fun openSession(sessionId: String): Session

  /**
   * 현재 세션을 끊는다
   */
  suspend fun closeSession()

  /**
   * [command]를 현재 대기열에 추가한다
   */
  suspend fun addToQueue(command: Command, persist: Boolean = false)

  /**
   * [command]를 [clazzes] Event를 포함한 대기열에 추가하고,
   * 요청 완료 후 그 결과를 반환한다. suspend.
   * @param clazzes 결과 Event 타입
   */
  suspend operator fun invoke(
    command: Command,
    persist: Boolean = false,
    vararg clazzes: KClass<*>
  ): Event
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
