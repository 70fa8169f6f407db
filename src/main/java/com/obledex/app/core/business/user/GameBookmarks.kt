/*
 * Contract for checking whether a game bookmark is locked and for how long.
 */
package com.obledex.app.core.business.user

import kotlin.time.Duration

interface GameBookmarks {
    fun isLocked(bookmark: GameBookmark): Boolean
    
    fun lockedRemaining(bookmark: GameBookmark): Duration
    
    val cooldownInternal: Duration
}
