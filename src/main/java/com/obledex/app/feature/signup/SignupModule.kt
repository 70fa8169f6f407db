/*
 * Registers the signup feature's dependencies with Koin and maps its screens to Compose view
 * controllers. create builds a Koin module in which the use cases are singletons and the view
 * models are factories, so each lookup gets a new view model. Three of the view models take their
 * first constructor argument from the parameters the caller passes. viewControllerFactory pairs
 * each ScreenName with a lambda that wraps one composable in composeViewController. initMoshi and
 * start only forward to the EloUiModule defaults.
 */
package com.obledex.app.feature.signup

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.signup.domain.usecase.FacebookLogin
import com.obledex.app.feature.signup.domain.usecase.LoginUseCase
import com.obledex.app.feature.signup.domain.usecase.ResetPasswordUseCase
import com.obledex.app.feature.signup.ui.actorsuspended.ActorSuspended
import com.obledex.app.feature.signup.ui.autosignin.AutoSignin
import com.obledex.app.feature.signup.ui.autosignin.AutoSigninViewModel
import com.obledex.app.feature.signup.ui.resetpassword.ResetPassword
import com.obledex.app.feature.signup.ui.resetpassword.ResetPasswordViewModel
import com.obledex.app.feature.signup.ui.signincredentials.SigninCredentials
import com.obledex.app.feature.signup.ui.signincredentials.SigninCredentialsViewModel
import com.obledex.app.feature.signup.ui.signupsignin.ui.SignupSignin
import com.obledex.app.feature.signup.ui.signupsignin.bloc.SignupSigninViewModel
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.dsl.module

object SignupModule: EloUiModule {
    override fun create(buildConfig: EloBuildConfig) = module {
        // UseCases
        single { LoginUseCase(get(), get()) }
        single { ResetPasswordUseCase(get(), get()) }

        // Koin builds a single on first request, so an EloActivity must be resolvable then; the
        // one instance keeps that activity from then on.
        single { FacebookLogin(get<EloActivity>()) }

        // ViewModels; the navigation destination is a required definition parameter
        factory { params -> AutoSigninViewModel(params.get(), get(), get(), get()) }
        // Takes no definition parameters, so all eleven arguments come from the container and it
        // can be resolved without parametersOf.
        factory { SignupSigninViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        // params.get() reads the first parameter by type, so resolving this without parametersOf
        // fails.
        factory { params -> SigninCredentialsViewModel(params.get(), get(), get(), get()) }
        factory { params -> ResetPasswordViewModel(params.get(), get(), get()) }
    }

    /**
     * Adds nothing beyond the default, so this module registers no Moshi types of its own.
     */
    override fun initMoshi(builder: Moshi.Builder, classes: Map<String, Class<*>>, otherClasses: Map<String, Class<*>>) {
        super.initMoshi(builder, classes, otherClasses)
    }

    /**
     * Only forwards to the default startup.
     */
    override suspend fun start(koin: Koin) {
        super.start(koin)
    }

    /**
     * As a getter, this builds a new map on every access, and each lambda makes a new controller
     * per call.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> get() {
        return mapOf(
            ScreenName.AutoSignin to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) {
                AutoSignin()
            } },
            ScreenName.SignupSignin to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) {
                SignupSignin()
            } },
            ScreenName.SigninCredentials to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) {
                SigninCredentials()
            } },
            ScreenName.ResetPassword to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) {
                ResetPassword()
            } },
            ScreenName.ActorSuspended to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) {
                ActorSuspended()
            } }
        )
    }
}
