/*
 * IdList pairs a collection of id strings with a millisecond timestamp that defaults to EloClock's
 * current time.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.core.utils.EloClock
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IdList(val ids: Collection<String>, val timestamp: Long = EloClock.currentTimeMillis())
