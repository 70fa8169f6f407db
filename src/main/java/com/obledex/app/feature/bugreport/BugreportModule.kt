/*
 * Wires the bug-report feature into the app's module system. create supplies a Koin module with
 * shared use cases, data sources and a manager, plus per-request view models that each take one
 * caller-supplied parameter. start resolves the shake-invocation use case from those definitions
 * and runs it once. The view-controller map binds two screen names to controllers that render the
 * Bugreport and RequestPassword composables.
 */
package com.obledex.app.feature.bugreport

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.bugreport.data.datasource.LocalBugreportDataSource
import com.obledex.app.feature.bugreport.data.datasource.RemoteBugreportDataSource
import com.obledex.app.feature.bugreport.domain.managers.BugreportManager
import com.obledex.app.feature.bugreport.domain.usecases.GetBugreportMailAddressUseCase
import com.obledex.app.feature.bugreport.domain.usecases.ShakeInvocationUseCase
import com.obledex.app.feature.bugreport.domain.usecases.UpdateBugreportMailAddressUseCase
import com.obledex.app.feature.bugreport.ui.bugreport.Bugreport
import com.obledex.app.feature.bugreport.ui.bugreport.BugreportViewModel
import com.obledex.app.feature.bugreport.ui.requestpassword.RequestPassword
import com.obledex.app.feature.bugreport.ui.requestpassword.RequestPasswordViewModel
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.dsl.module

object BugreportModule : EloUiModule {

    override suspend fun start(koin: Koin) {
        // This needs create's definitions already loaded into this Koin instance, because a
        // root-scope get fails when no ShakeInvocationUseCase definition exists.
        val useCase = koin.scopeRegistry.rootScope.get<ShakeInvocationUseCase>()
        useCase()
    }

    override fun create(buildConfig: EloBuildConfig) = module {
        // Each single yields one shared instance per Koin container, and every get() is resolved
        // by the type of its constructor argument.
        single { GetBugreportMailAddressUseCase(get(), get(), get()) }
        single { UpdateBugreportMailAddressUseCase(get(), get(), get()) }
        single { ShakeInvocationUseCase(get(), get(), get(), get(), get(), get()) }

        single { LocalBugreportDataSource(get()) }
        single { RemoteBugreportDataSource(get(), get(), get()) }
        single { BugreportManager(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }

        // factory builds a new view model on every resolution, and params.get() takes the caller's
        // parameter, so callers must pass one when resolving.
        factory { params -> BugreportViewModel(params.get(), get(), get(), get(), get(), get()) }
        factory { params -> RequestPasswordViewModel(params.get(), get()) }
    }
    override fun initMoshi(
        builder: Moshi.Builder,
        toJson: Map<String, Class<*>>,
        fromJson: Map<String, Class<*>>
    ) {
        // Only delegates, so the feature registers no JSON types of its own.
        super.initMoshi(builder, toJson, fromJson)
    }

    /**
     * Being a getter, this builds a new map and new lambdas on each access.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> get() {
        return mapOf(
            ScreenName.Bugreport to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) {
                    Bugreport()
                }
            },
            ScreenName.RequestPassword to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) {
                    RequestPassword()
                }
            }
        )
    }
}
