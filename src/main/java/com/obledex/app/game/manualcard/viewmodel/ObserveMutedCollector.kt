/*
 * Turns each audio stream limit change into an UpdateMuted action on the view model. A limit of 0
 * posts UpdateMuted(true), and any other limit, such as 3, posts UpdateMuted(false).
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.Settings

import kotlinx.coroutines.flow.FlowCollector

private class ObserveMutedCollector< T >(
  private val viewModel: ManualCardViewModel
) : FlowCollector< Settings.Event.MaxAudioStreamsChanged > {

  override suspend fun emit(value: Settings.Event.MaxAudioStreamsChanged) {
    // Muted when no audio streams are allowed
    viewModel.add(ManualCardAction.UpdateMuted(value.maxAudioStreams == 0))
  }
}
