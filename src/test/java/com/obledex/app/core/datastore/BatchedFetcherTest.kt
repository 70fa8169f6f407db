/*
 * Starts two concurrent fetches through a BatchedFetcher whose loader always throws, and expects
 * each caller to receive that IOException.
 */
package com.obledex.app.core.datastore

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

/** The batches that the user and tournament stores fetch through: each caller gets its batch's answer or its failure. */
class BatchedFetcherTest {
	@Test
	fun aFailedBatchFailsEachOfItsCallers() {
		// SupervisorJob keeps a failing child from cancelling the fetcher's scope, which is
		// cancelled after the test.
		val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
		val fetcher = BatchedFetcher<String, String>(scope) { throw IOException("offline") }
		val failures = runBlocking {
			listOf("anna", "ben")
				.map { userId -> async { runCatching { withTimeout(30_000) { fetcher.fetch(userId) } }.exceptionOrNull() } }
				.awaitAll()
		}
		scope.cancel()
		assertEquals(listOf(IOException::class, IOException::class), failures.map { it?.let { it::class } })
	}
}
