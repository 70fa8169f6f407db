/*
 * Exposes the current top-card match as observable state, null when there is none.
 */
package com.obledex.app.core.business.cardstack

import kotlinx.coroutines.flow.StateFlow

interface TopCardMatchManager {
    val activeMatch: StateFlow<TopCardMatch?>
}
