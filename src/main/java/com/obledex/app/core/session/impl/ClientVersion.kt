/*
 * Prefixes an app version with the platform tag, so 1.2 becomes Android-1.2.
 */
package com.obledex.app.core.session.impl

object ClientVersion {
    fun version(appVersion: String): String = "Android-$appVersion"
}
