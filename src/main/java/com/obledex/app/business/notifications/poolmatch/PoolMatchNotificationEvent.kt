/*
 * Three data-free singleton events; the sealed parent lets a when over them omit else.
 */
package com.obledex.app.business.notifications.poolmatch

sealed class PoolMatchNotificationEvent {
    object Join : PoolMatchNotificationEvent()
    object CreateMatch : PoolMatchNotificationEvent()
    object GotoSubscription : PoolMatchNotificationEvent()
}
