/*
 * Maps a card-stack active flag onto the host lifecycle: active moves it to Resumed and inactive
 * moves it to Started, logging the flag on each call.
 */
package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.android.lifecycle.CombiningLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.logging.Logger

class CardStackActiveEffect internal constructor(
    private val logger: Logger,
    private val hostLifecycle: CombiningLifecycle
) {
    suspend operator fun invoke(isActive: Boolean) {
        logger.debug { "OnCardStackActive: $isActive" }
        hostLifecycle.moveToState(if (isActive) EloLifecycle.State.Resumed else EloLifecycle.State.Started)
    }

}
