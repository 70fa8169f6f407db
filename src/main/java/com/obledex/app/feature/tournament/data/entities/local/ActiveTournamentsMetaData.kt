/*
 * Holds a list of tournament ids and a timestamp that defaults to EloClock.currentTimeMillis()
 * when the object is built.
 */
package com.obledex.app.feature.tournament.data.entities.local

import com.obledex.app.core.utils.EloClock
import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true
)
data class ActiveTournamentsMetaData(
    val ids: List<String>,
    val timestamp: Long = EloClock.currentTimeMillis()
)
