/*
 * Registers the settings feature's Koin definitions as an extension lambda applied to a Module.
 * Shared services, repositories and use cases are declared with single, so one instance is kept
 * per Koin container, while blocs and view models are declared with factory, so each request
 * builds a new instance. Every definition delegates to a factory object that resolves its own
 * dependencies from the scope when invoked.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.feature.settings.data.remote.RemoteMailService
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.obledex.app.feature.settings.domain.usecase.LogoutUseCase
import com.obledex.app.feature.settings.domain.usecase.ObserveMailAddressVerifiedUseCase
import com.obledex.app.feature.settings.screens.accountedit.bloc.AccountEditBloc
import com.obledex.app.feature.settings.screens.actorsettings.bloc.ActorSettingsBloc
import com.obledex.app.feature.settings.screens.addlanguage.viewmodel.AddLanguageViewModel
import com.obledex.app.feature.settings.screens.blockedusers.bloc.BlockedUsersBloc
import com.obledex.app.feature.settings.screens.emailaddressverified.EmailAddressVerifiedViewModel
import com.obledex.app.feature.settings.screens.languages.viewmodel.LanguagesViewModel
import com.obledex.app.feature.settings.screens.welcomeback.viewmodel.WelcomeBackViewModel
import org.koin.core.module.Module

/**
 * Definitions resolve lazily, so line order is free: a bloc can depend on SettingsDependencies or
 * MailAddressRepository regardless of where they appear. Passing createdAtStart = false on two
 * repositories keeps them lazy, like the other singles.
 */
val SettingsModuleDefinitions: Module.() -> Unit = {
    single<SettingsDependencies>(definition = SettingsDependenciesFactory)
    single<LanguageRepository>(createdAtStart = false, definition = LanguageRepositoryFactory)
    single<RemoteMailService>(definition = RemoteMailServiceFactory)
    single<MailAddressRepository>(createdAtStart = false, definition = MailAddressRepositoryFactory)
    single<ObserveMailAddressVerifiedUseCase>(definition = ObserveMailAddressVerifiedUseCaseFactory)
    single<LogoutUseCase>(definition = LogoutUseCaseFactory)
    factory<AccountEditBloc>(definition = AccountEditBlocFactory)
    factory<ActorSettingsBloc>(definition = ActorSettingsBlocFactory)
    factory<AddLanguageViewModel>(definition = AddLanguageViewModelFactory)
    factory<WelcomeBackViewModel>(definition = WelcomeBackViewModelFactory)
    factory<LanguagesViewModel>(definition = LanguagesViewModelFactory)
    factory<EmailAddressVerifiedViewModel>(definition = EmailAddressVerifiedViewModelFactory)
    factory<BlockedUsersBloc>(definition = BlockedUsersBlocFactory)
}
