package com.obledex.app.game.manualcard.viewmodel

import kotlinx.coroutines.launch

internal suspend fun ManualCardViewModel.reportGameErrorEffect(event: ManualCardAction.ReportGameError) {
    // Get the description
    val description = event.description ?: return

    // Get the match context
    val matchContext = currentState.matchContext

    // Send the command
    applicationScope.launch { reportGameErrorRequest(matchContext, description) }
}
