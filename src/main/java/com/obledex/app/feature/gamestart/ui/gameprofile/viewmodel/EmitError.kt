/*
 * Pushes the single Error state into whatever flow collector it is given.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class EmitError {
    suspend operator fun invoke(collector: FlowCollector<in GameProfileState>) {
        collector.emit(GameProfileState.Error)
    }
}
