/*
 * Per-game counters and flags, serializable through a Moshi-generated adapter; ackIndex defaults
 * to -1.
 */
package com.obledex.app.advertisement.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class GameAccounting(
    public val gameUnits: Long = 0,
    public val active: Boolean = false,
    public val ackIndex: Int = -1,
    public val limitIncrease: Int = 0,
)
