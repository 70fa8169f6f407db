/*
 * Builds the actor settings screen's view model, which adds no logic of its own and hands all
 * eleven constructor dependencies to an ActorSettingsBloc, exposed as bloc. All screen state and
 * events therefore pass through that bloc, typed by ActorSettingsState and ActorSettingsEvent.
 */
package com.obledex.app.feature.settings.screens.actorsettings

import com.obledex.app.billing.domain.repository.BillingManager
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.feature.settings.screens.actorsettings.bloc.ActorSettingsBloc
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState

/**
 * The parameters are not declared as val, so they are not properties; they can only be used while
 * the bloc initializer runs.
 */
class SettingsViewModel(
    developerSettings: DeveloperSettings,
    actorManager: ActorManager,
    groupManager: GroupManager,
    billingManager: BillingManager,
    navigator: EloNavigation,
    eloScreens: EloScreens,
    settings: Settings,
    eloActivity: EloActivity,
    config: EloBuildConfig,
    languageRepository: LanguageRepository,
    achievementManager: AchievementManager,
) : BlocViewModel<ActorSettingsState, ActorSettingsEvent>, ScreenViewModel {

    /**
     * The bloc is created eagerly, once per view model instance. Arguments are passed by position,
     * so their order must match the ActorSettingsBloc constructor.
     */
    override val bloc: Bloc<ActorSettingsState, ActorSettingsEvent> = ActorSettingsBloc(
        developerSettings,
        actorManager,
        groupManager,
        billingManager,
        navigator,
        eloScreens,
        settings,
        eloActivity,
        config,
        languageRepository,
        achievementManager
    )

}
