package com.obledex.app.core.session.api

import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The vararg in invoke follows a defaulted persist. Result classes passed positionally therefore
 * also require persist, unless clazzes is named.
 */
interface SessionManager {
  /**
   * 현재 세션 ID
   */
  val sessionId: String

  /**
   * Both session and sessionState are nullable, so collectors must handle null as well as values.
   */
  val session: StateFlow<Session?>

  /**
   * 로그인/로그아웃 상태
   */
  val loginState: StateFlow<LoginResponse?>

  val sessionState: StateFlow<SessionState?>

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
