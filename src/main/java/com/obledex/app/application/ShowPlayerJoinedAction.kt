/*
 * Calls showPlayerJoined on a newly created DebugGameHelper and takes no debug component.
 */
package com.obledex.app.application

import com.obledex.app.game.impl.DebugGameHelper

suspend fun showPlayerJoinedAction() {
    DebugGameHelper().showPlayerJoined()
}
