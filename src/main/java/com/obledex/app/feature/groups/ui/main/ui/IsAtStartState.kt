/*
 * Writes the given flag into the value of a produceState scope.
 */
package com.obledex.app.feature.groups.ui.main.ui

import androidx.compose.runtime.ProduceStateScope

private suspend fun ProduceStateScope<Boolean>.setAtStartState(atStart: Boolean) {
    value = atStart
}
