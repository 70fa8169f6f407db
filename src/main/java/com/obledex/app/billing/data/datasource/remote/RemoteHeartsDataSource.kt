/*
 * Reads the hearts count by sending a "GetHeartsCount" command through the SessionManager and
 * unwrapping the count from the reply event. initMoshi maps the event name "HeartsCount" to
 * RemoteHeartsCountData in eventDataMap.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.data.models.RemoteHeartsCountData
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.squareup.moshi.Moshi

class RemoteHeartsDataSource(private val sessionManager: SessionManager) {

    companion object {
        /**
         * The caller must pass a map that supports put, because the cast alone does not make a
         * read-only map writable.
         */
        @Suppress("UNCHECKED_CAST")
        fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>,
                      eventDataMap: Map<String, Class<*>>) {
            (eventDataMap as MutableMap<String, Class<*>>)["HeartsCount"] = RemoteHeartsCountData::class.java
        }
    }

    suspend fun getCount(): Int {
        // Throws ClassCastException if the result is not an Event.
        val event = sessionManager.invoke(Command("GetHeartsCount"), false,
                RemoteHeartsCountData::class) as Event
        return TypedEvent(event, event.data as RemoteHeartsCountData).data.count
    }

}
