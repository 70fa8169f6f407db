/*
 * Filtering runs inside upstream's own collection, so each collect of this flow collects upstream
 * again.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.Settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only MaxAudioStreamsChanged events.
private class MutedFilterFlow(
	private val upstream: Flow<Any?>
) : Flow<Any?> {

	override suspend fun collect( collector: FlowCollector<Any?> ) {
	  upstream.collect( object : FlowCollector<Any?> {
	    override suspend fun emit(value: Any?) {
	      // Values keep the Any? type even though each one is MaxAudioStreamsChanged, so consumers
	      // must cast them.
	      if ( value is Settings.Event.MaxAudioStreamsChanged )  collector.emit( value )
	    }
	  })
	}
}
