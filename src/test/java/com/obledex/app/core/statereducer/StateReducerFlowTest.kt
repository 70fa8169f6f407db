/*
 * Drives a StateReducerFlow on a scope of its own, on Dispatchers.Default and cancelled after each
 * test. It checks that queued events and direct updates apply in call order, and that a null
 * result leaves the state as it was. Only events reach the onEvent callback.
 */
package com.obledex.app.core.statereducer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class StateReducerFlowTest {
	private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

	@After
	fun tearDown() = scope.cancel()

	@Test
	fun eventsAndUpdatesApplyInOrderAndNullLeavesTheState() = runBlocking {
		val seen = mutableListOf<Triple<String, Int, Int>>()
		val flow = StateReducerFlow<Int, String>(
			initialState = 0,
			scope = scope,
			reduceState = { state, event -> if (event == "ignore") null else state * 10 + event.toInt() },
			onEvent = { event, previous, next -> seen += Triple(event, previous, next) },
		)
		flow.handleEvent("1")
		flow.handleEvent("ignore")
		// A null update leaves the state at 1, and updates never call onEvent. The trace is 0,
		// then "1" gives 1, then "2" gives 1*10+2 = 12, then +100 gives 112.
		flow.updateState { null }
		flow.handleEvent("2")
		flow.updateState { it + 100 }

		// Processing runs on another dispatcher, so the test waits up to 5 seconds for the flow to
		// emit 112 instead of reading the value at once.
		assertEquals(112, withTimeout(5_000) { flow.first { it == 112 } })
		assertEquals(listOf(Triple("1", 0, 1), Triple("ignore", 1, 1), Triple("2", 1, 12)), seen)
	}
}
