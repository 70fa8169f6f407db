/*
 * Exposes configuration values as integers looked up by string key.
 */
package com.obledex.app.core.application

interface Config {
    fun getInteger(key: String): Int
}
