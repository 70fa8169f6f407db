package com.obledex.app.customcard

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.customcard.ui.patchnotes.PatchNotesCampaign
import com.obledex.app.start.AppDriver
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * When the patch notes card comes by itself: the app's notes for this build show to an account of two
 * days or more until they are consumed, then no more; a newer account never gets them, and they count
 * as shown for it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PatchNotesCampaignTest {
	@Test
	fun eachBuildsNotesShowOnceToAccountsOfTwoDaysOrMore() = runBlocking<Unit> {
		AppDriver().launch()
		val koin = GlobalContext.get()
		val campaign = { daysOld: Int ->
			val actor = object : ActorManager by koin.get<ActorManager>() {
				override val actorUser: StateFlow<User?> = MutableStateFlow(
					User(userId = "reader", nickname = "reader", creationDate = Date(EloClock.currentTimeMillis() - daysOld * 86_400_000L)),
				)
			}
			PatchNotesCampaign(koin.get(), koin.get(), koin.get(), actor, koin.get(), koin.get())
		}
		val old = campaign(3)
		old.reset()
		assertTrue(old.shows().orEmpty().contains("Voice chat"))
		assertTrue("not consumed, they show again", old.shows() != null)
		old.updateDataStore() // the card's consume
		assertNull(old.shows())

		old.reset()
		assertNull(campaign(1).shows())
		assertNull("counted as shown", old.shows())
	}

	/** The notes that the campaign hands the card stack when it listens, or null when it hands none. */
	private suspend fun PatchNotesCampaign.shows(): String? {
		val shown = CompletableDeferred<String?>()
		listen(null) { _, notes -> shown.complete(notes as String?) }
		return withTimeoutOrNull(3_000) { shown.await() }
	}
}
