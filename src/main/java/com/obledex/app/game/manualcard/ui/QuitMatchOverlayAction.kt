/*
 * Lists the outcomes a quit-match overlay can report: quit with a reason, reload, or show results.
 */
package com.obledex.app.game.manualcard.ui

import com.obledex.app.core.business.game.RemoteMatchApi

sealed class QuitMatchOverlayAction {
    data class Quit(val quitReason: RemoteMatchApi.QuitReason) : QuitMatchOverlayAction()
    object Reload : QuitMatchOverlayAction()
    object ShowResults : QuitMatchOverlayAction()
}
