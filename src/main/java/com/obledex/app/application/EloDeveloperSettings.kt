package com.obledex.app.application

/**
 * The key is the value itself, so equal values always give equal keys.
 */
internal fun itemKey(value: String): String {
	return value
}
