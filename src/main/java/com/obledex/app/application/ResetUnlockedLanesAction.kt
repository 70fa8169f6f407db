/*
 * Resets the actor's unlocked lanes setting by sending an update action that carries null instead
 * of a lane list.
 */
package com.obledex.app.application

import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.updateSetting

suspend fun resetUnlockedLanesAction(
    debugComponent: EloDeveloperSettings,
) {
    debugComponent.actorManager.updateSetting(
        action = UserSettingsAction.UpdateUnlockedLanes(null),
    )
}
