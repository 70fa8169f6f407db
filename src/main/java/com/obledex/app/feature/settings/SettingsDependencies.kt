/*
 * Lists the shared app services the settings feature reads: navigation and screens, session,
 * actor, user and group managers, dialog and snackbar managers, build config, developer settings
 * and a coroutine scope. An implementer supplies each one as a read-only property. The interface
 * holds no state and needs no call order.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import kotlinx.coroutines.CoroutineScope

interface SettingsDependencies {
    val navigator: EloNavigation
    val eloScreens: EloScreens
    val developerSettings: DeveloperSettings
    val settings: Settings
    val eloActivity: EloActivity
    val sessionManager: SessionManager
    val actorManager: ActorManager
    val userManager: UserManager
    val groupManager: GroupManager
    val dialogManager: DialogManager
    /**
     * A coroutine launched in this scope keeps running until the scope itself is cancelled.
     */
    val applicationScope: CoroutineScope
    val config: EloBuildConfig
    val snackbarManager: SnackbarManager
}
