/*
 * Immutable title record; badgeEffect defaults to null and timestamp to 0 when omitted.
 */
package com.obledex.app.core.business.achievement.model

data class Title(
    val id: String,
    val level: Int,
    val name: String,
    val origin: String,
    val textColor: Int,
    val backgroundColor: Int,
    val badgeEffect: String? = null,
    val timestamp: Long = 0
)
