/*
 * Builds an ActorSettingsBloc for Koin from thirteen dependencies, all resolved from the given
 * scope. The parameters holder is ignored, so callers need not pass anything. Each scope.get
 * throws if its type has no definition reachable from the scope, including EloActivity, so the
 * bloc can only be built where that type is registered.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.domain.usecases.IsAccountTransferPossibleUseCase
import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import com.obledex.app.feature.settings.screens.actorsettings.bloc.ActorSettingsBloc
import com.obledex.app.core.domain.usecases.UpdateUserConsentInformation
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implementing Function2 lets this object be passed directly as the definition in
 * SettingsModuleDefinitions.
 */
internal object ActorSettingsBlocFactory : Function2<Scope, ParametersHolder, ActorSettingsBloc> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): ActorSettingsBloc {
        // The arguments are positional, so their order here must match ActorSettingsBloc's
        // constructor.
        return ActorSettingsBloc(
            scope.get<DeveloperSettings>(),
            scope.get<ActorManager>(),
            scope.get<GroupManager>(),
            scope.get<EloNavigation>(),
            scope.get<EloScreens>(),
            scope.get<Settings>(),
            scope.get<EloActivity>(),
            scope.get<EloBuildConfig>(),
            scope.get<LanguageRepository>(),
            scope.get<ConfigManager>(),
            scope.get<IsAccountTransferPossibleUseCase>(),
            scope.get<PreferencesDataStore>(),
            scope.get<UpdateUserConsentInformation>(),
        )
    }
}
