/*
 * Immutable snapshot of a custom card's actor, match context and files. It also holds flags for
 * removability, a logged impression and a click, plus an error counter that starts at zero.
 */
package com.obledex.app.customcard.ui.sdkbrigebased

import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.customcard.domain.matchcontext.CustomCardMatchContext

data class CustomCardState(
    val actorUserId: String,
    val matchContext: CustomCardMatchContext,
    val files: GamePackageFiles,
    val isRemovable: Boolean = false,
    val isImpressionLogged: Boolean = false,
    val isClicked: Boolean = false,
    val errorCount: Int = 0,
)
