/*
 * Provides the account-edit screen's view model, which adds no logic of its own and hands the
 * screen's state and events to a bloc created once per view model.
 */
package com.obledex.app.feature.settings.screens.accountedit

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.settings.SettingsDependencies
import com.obledex.app.feature.settings.screens.accountedit.bloc.AccountEditBloc
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

class AccountEditViewModel(
    destination: NavigationDestination,
    dependencies: SettingsDependencies
) : BlocViewModel<AccountEditState, AccountEditEvent>, ScreenViewModel {
    /**
     * Built at construction from the constructor's destination and dependencies, which are not
     * kept as fields.
     */
    override val bloc: Bloc<AccountEditState, AccountEditEvent> =
        AccountEditBloc(destination, dependencies)
}
