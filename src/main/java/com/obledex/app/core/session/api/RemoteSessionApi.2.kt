package com.obledex.app.core.session.api

import com.obledex.app.core.json.addAdapters
import com.squareup.moshi.Moshi

internal fun RemoteSessionApi.defaultInitMoshi(
    builder: Moshi.Builder,
    commandDataMap: MutableMap<String, Class<*>>,
    eventDataMap: MutableMap<String, Class<*>>,
) {
    // putAll replaces any entry whose key is already in the shared maps, so a later API wins on a
    // clashing name.
    commandDataMap.putAll(this.commandDataMap)
    eventDataMap.putAll(this.eventDataMap)
    builder.addAdapters(this.adapters)
}
