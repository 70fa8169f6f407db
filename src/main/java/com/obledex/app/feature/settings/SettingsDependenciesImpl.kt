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
import org.koin.core.scope.Scope

/**
 * Each property is a lazy Koin lookup in the given scope: nothing is resolved when this object is
 * built, and a value is fetched on its first read and then reused. A definition missing from the
 * scope therefore fails only when that property is first accessed, not at construction, so reading
 * properties early surfaces wiring errors sooner.
 */
internal class SettingsDependenciesImpl(scope: Scope) : SettingsDependencies {

	// Inject the object providing the global developer settings
	override val developerSettings: DeveloperSettings by scope.inject()
	// Inject the actor manager
	override val actorManager: ActorManager by scope.inject()
	// Inject the user manager
	override val userManager: UserManager by scope.inject()
	// Inject the group manager
	override val groupManager: GroupManager by scope.inject()
	// Inject the navigator
	override val navigator: EloNavigation by scope.inject()
	// Inject the app screens
	override val eloScreens: EloScreens by scope.inject()
	// Inject the main activity
	override val eloActivity: EloActivity by scope.inject()
	// Inject the local store for local user settings
	override val settings: Settings by scope.inject()
	// Inject the build config
	override val config: EloBuildConfig by scope.inject()
	// Inject the application coroutine scope
	override val applicationScope: CoroutineScope by scope.inject()
	// Inject the session manager
	override val sessionManager: SessionManager by scope.inject()
	// Inject the manager for showing snackbars
	override val snackbarManager: SnackbarManager by scope.inject()
	// Inject the manager for showing dialogs
	override val dialogManager: DialogManager by scope.inject()
}
