package com.obledex.app.start

import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * A push message with a notification, with the example data: while the app is open only its messaging service gets it
 * (which logs it), so nothing shows; in the background it shows in the tray, and its tap opens the app on its link, a
 * news article. Going to the background schedules the app's own reminder (a notification due hours later), and coming
 * back withdraws it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushNotificationTest {
	@Test
	fun shownInTheBackgroundAndItsTapOpensItsLink() {
		System.setProperty("gameserver.data", "examples/data")
		val driver = AppDriver()
		driver.signUp("pushreader")
		driver.push(mapOf("gcm.notification.title" to "While open", "gcm.notification.body" to "Only logged"))
		assertEquals(emptyList<String>(), driver.notifications())

		driver.home()
		val scheduled = { WorkManager.getInstance(driver.activity).getWorkInfosByTag("notification").get().map { it.state } }
		assertEquals("the app's own reminder, due later", listOf(WorkInfo.State.ENQUEUED), scheduled())
		driver.push(mapOf("gcm.notification.title" to "Welcome", "gcm.notification.body" to "Read our welcome news", "gcm.n.link" to "elo-games://blog?id=101"))
		assertEquals(listOf("Welcome: Read our welcome news"), driver.notifications())

		driver.tapNotification("Welcome")
		driver.waitUntil { "Pick a game, invite a friend and take turns whenever you like." in it }
		assertTrue("the linked article in ${driver.screenTexts()}", "Pick a game, invite a friend and take turns whenever you like." in driver.screenTexts())
		assertEquals(emptyList<String>(), driver.notifications())
		assertEquals("the reminder withdrawn", listOf(WorkInfo.State.CANCELLED), scheduled())
	}
}
