/*
 * Contract pairing a rebuild callback setter with a suspending list builder.
 */
package com.obledex.app.feature.settings.screens.actorsettings

import kotlinx.coroutines.CoroutineScope

interface DeveloperSettings {
    fun setRebuildCallback(rebuild: () -> Unit)
    /**
     * Elements are typed Any, so callers check each one.
     */
    suspend fun build(coroutineScope: CoroutineScope): List<Any>
}
