/*
 * Builds the bloc behind the blocked-users screen from the settings dependencies and exposes it
 * through BlocViewModel, so the screen's view can observe BlockedUsersState and send it events
 * typed as Any.
 */
package com.obledex.app.feature.settings.screens.blockedusers

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.settings.SettingsDependencies
import com.obledex.app.feature.settings.screens.blockedusers.bloc.BlockedUsersBloc
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersState

class BlockedUsersViewModel (
    destination: NavigationDestination,
    dependencies: SettingsDependencies,
) : BlocViewModel<BlockedUsersState, Any>, ScreenViewModel {

    /**
     * Created once, when the view model is constructed, so the bloc lives as long as this view
     * model.
     */
    override val bloc: Bloc<BlockedUsersState, Any> = BlockedUsersBloc(dependencies.actorManager, dependencies.groupManager, dependencies.userManager, dependencies.dialogManager)

}
