package com.obledex.app.start

import com.obledex.app.feature.settings.R
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.waitForText
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The developer settings, which Settings show a team member (tess of the tester's data) of the live app: their Ping is answered by the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeveloperSettingsTest {
	@Test
	fun aTeamMemberPingsTheServer() {
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.signIn("tess", "secret123")
		phone.openSettings()
		phone.scrollTo(phone.activity.getString(R.string.settings_developer_section))
		phone.scrollTo("Ping")
		phone.tap("Ping")
		phone.waitForText("Ping successfull (payload=0)!")
		assertTrue(phone.screenTexts().toString(), "Ping successfull (payload=0)!" in phone.screenTexts())
	}
}
