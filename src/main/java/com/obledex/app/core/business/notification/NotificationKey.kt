package com.obledex.app.core.business.notification

/**
 * Identifier for notifications.
 */
interface NotificationKey : Comparable<NotificationKey>
