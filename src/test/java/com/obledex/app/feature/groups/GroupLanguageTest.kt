package com.obledex.app.feature.groups

import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.start.AppDriver
import com.obledex.app.start.Phones
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.waitForText
import com.obledex.app.start.openSettings
import com.obledex.app.start.scrollTo
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * A group's room language, as examples/groups-language.steps: the owner adds a language that she speaks
 * (AddLanguage), picks it as the room's language (ChangeGroupLanguage), and the group's settings, opened
 * again, show it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupLanguageTest {
	@Test
	fun theOwnerChangesTheRoomLanguage() {
		Phones.newServer()
		val phone = AppDriver()
		val text = { id: Int -> phone.activity.getString(id) }
		val afrikaans = Locale("af").displayLanguage
		phone.signIn("anna")
		phone.openSettings()
		phone.scrollTo(text(SettingsR.string.settings_vacation_section_basic)) // the section below the languages
		phone.tap(text(SettingsR.string.settings_languages))
		phone.waitForText(text(SettingsR.string.languages_add_language))
		phone.tap(text(SettingsR.string.languages_add_language))
		phone.waitForText(afrikaans)
		phone.tap(afrikaans)
		phone.waitForText(text(SettingsR.string.languages_headline))
		phone.back()
		phone.back()
		phone.tap(text(LegacyR.string.main_navigation_bar_groups))
		phone.waitFor(2.0)
		phone.tap(284f, 28f) // the Groups tab's new group icon
		phone.waitFor(1.0)
		phone.type(text(R.string.update_group_change_name_hint), "Chess club")
		phone.tap(text(R.string.create_group_button_label))
		phone.waitFor(4.0)
		phone.tap(281f, 28f) // the chat's settings icon
		phone.waitFor(2.0)
		phone.tap(150f, 347f) // the Room language row, whose text is two lines
		phone.waitForText(text(R.string.change_group_language_headline))
		phone.tap(afrikaans)
		phone.waitFor(2.0)
		phone.back()
		phone.back()
		phone.tap(281f, 28f)
		val roomLanguage = text(R.string.group_settings_change_language) + "\n" + afrikaans
		phone.waitForText(roomLanguage)
		assertTrue("the group's settings: ${phone.screenTexts()}", roomLanguage in phone.screenTexts())
	}
}
