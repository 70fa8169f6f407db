/*
 * Connects a settings screen to its state logic by handing the destination it opens with to a new
 * AccountImportBloc, which this view model exposes.
 */
package com.obledex.app.feature.settings.screens.accountimport

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.settings.screens.accountimport.bloc.AccountImportBloc
import com.obledex.app.feature.settings.screens.accountimport.bloc.AccountImportState

class AccountImportViewModel(
    destination: NavigationDestination
) : BlocViewModel<AccountImportState, Any>, ScreenViewModel {

    /**
     * Created once per view model instance at construction; the Any event type puts no
     * compile-time limit on the events it accepts.
     */
    override val bloc: Bloc<AccountImportState, Any> = AccountImportBloc(destination)
}
