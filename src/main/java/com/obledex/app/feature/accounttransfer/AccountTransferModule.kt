/*
 * Wires the account transfer feature into the app. create registers its remote data source, use
 * cases and view model with Koin, and start then resolves two of those objects and launches the
 * presentation use case, so the module must be loaded before start runs. The AccountTransfer
 * screen is served by a Compose view controller built from the shared lambda below. initMoshi adds
 * the SetDataTransferOption command to the caller's command type map.
 */
package com.obledex.app.feature.accounttransfer

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.IsAccountTransferPossibleUseCase
import com.obledex.app.feature.accounttransfer.data.remote.RemoteDataTransferDataSource
import com.obledex.app.feature.accounttransfer.data.remote.SetDataTransferOptionData
import com.obledex.app.feature.accounttransfer.domain.usecases.AccountTransferEventsUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.DefaultIsAccountTransferPossibleUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.GetAccountTransferConfigurationUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.GetDataTransferOptionUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.IsAccountTransferLastChanceUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.PresentAccountTransferUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.SetDataTransferOptionUseCase
import com.obledex.app.feature.accounttransfer.ui.AccountTransfer
import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

object AccountTransferModule : EloUiModule {

    /**
     * Both lookups throw if Koin has no matching definition, and launch returns at once, so start
     * does not wait for the presentation to finish.
     */
    override suspend fun start(koin: Koin) {
        val appScope: ApplicationScope = koin.get()
        val presentAccountTransfer: PresentAccountTransferUseCase = koin.get()
        // Runs the account transfer presentation in the application scope
        appScope.launch {
            presentAccountTransfer()
        }
    }

    override fun create(buildConfig: EloBuildConfig) = module {

        // Each singleOf builds one shared instance the first time it is requested, filling
        // constructor parameters from the Koin graph by type.
        singleOf(::RemoteDataTransferDataSource)

        singleOf(::GetDataTransferOptionUseCase)

        singleOf(::SetDataTransferOptionUseCase)

        singleOf(::GetAccountTransferConfigurationUseCase)

        singleOf(::IsAccountTransferLastChanceUseCase)

        singleOf(::PresentAccountTransferUseCase)

        singleOf(::AccountTransferEventsUseCase)

        // Registered under the interface type only
        single<IsAccountTransferPossibleUseCase> { DefaultIsAccountTransferPossibleUseCase(get()) }

        // Builds a new view model on each request; the NavigationDestination has to be supplied as
        // a lookup parameter, and everything else is resolved from the graph.
        factory { params ->
            AccountTransferViewModel(
                destination = params.get<NavigationDestination>(),
                navigator = get(),
                actorManager = get(),
                mailAddressRepository = get(),
                setDataTransferOption = get(),
                logout = get(),
                getSubscriptionStatus = get(),
                getAccountTransferConfiguration = get(),
                isAccountTransferLastChance = get(),
                presentAccountTransfer = get(),
            )
        }
    }

    /**
     * Each invocation creates a fresh ViewController that hosts the composable for the given
     * context and lifecycle owner.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> =
        mapOf(
            ScreenName.AccountTransfer to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = accountTransferModuleLambda)
            }
        )

    /**
     * Only commandDataMap is changed; builder and eventDataMap are left as they are. The cast
     * requires the caller's map to accept puts, and an existing SetDataTransferOption entry is
     * overwritten.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    ) {
        (commandDataMap as MutableMap<String, Class<*>>)["SetDataTransferOption"] = SetDataTransferOptionData::class.java
    }
}

// Shows the account transfer screen.
internal val accountTransferModuleLambda: @Composable () -> Unit = { AccountTransfer() }
