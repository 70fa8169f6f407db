/*
 * A closed set of user-setting updates, each carrying a nullable new value and the fixed setting
 * name it targets, so that handlers can match every action exhaustively.
 */
package com.obledex.app.core.application

import com.obledex.app.core.business.user.UnlockedLane
import org.threeten.bp.ZonedDateTime

sealed class UserSettingsAction(val settingName: String) {

    data class UpdateOffers(val offers: Map<String, ZonedDateTime>?): UserSettingsAction("offers")

    data class UpdateUnlockedLanes(val unlockedLanes: Collection<UnlockedLane>?): UserSettingsAction("unlockedLanes")

    data class UpdateWelcomeOfferValidTillDate(val date: ZonedDateTime?): UserSettingsAction("welcomeOfferValidTillDate")
}
