package com.obledex.app.start

import com.obledex.app.feature.bugreport.R
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RobolectricTestRunner
import com.obledex.app.feature.settings.R as SettingsR

/**
 * A bug report from Settings: a description too short to send leaves the send button (an icon at
 * 290 30) doing nothing; a real one is sent, and the app's worker posts it to the analytics
 * service, which keeps it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BugreportTest {
	@Test
	fun shortReportRefusedThenReportSent() {
		// the app's own process, as Android names it, where WorkManager runs its work
		RuntimeEnvironment.getApplication().applicationInfo.processName = RuntimeEnvironment.getApplication().packageName
		val driver = AppDriver()
		driver.signUp("reporter")
		driver.openSettings()
		driver.tap(driver.activity.getString(SettingsR.string.settings_provide_feedback))
		driver.waitFor(2.0)
		val sent = driver.activity.getString(R.string.bugreport_sent_title)

		driver.type(driver.activity.getString(R.string.bugreport_content_placeholder), "abc")
		driver.tap(290f, 30f)
		assertTrue(sent !in driver.screenTexts())

		driver.type("abc", "The games tab stays empty")
		driver.tap(290f, 30f)
		assertTrue(sent in driver.screenTexts())
		val reports = { synchronized(GameServer) { GameServer.table("errorReports").values.toList() } }
		driver.waitUntil { reports().isNotEmpty() }
		val report = reports().single()
		assertEquals("Bug" to "The games tab stays empty", report["type"] to report["message"])
	}
}
