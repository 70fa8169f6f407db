package com.obledex.app.feature.signup.domain.usecase

import org.json.JSONObject

/**
 * Returns null only when the key is absent; a key that is present always goes through getString
 * and its conversion rules.
 */
internal fun JSONObject.getStringOrNull(name: String): String? {
    return if (has(name)) {
        getString(name)
    } else {
        null
    }
}
