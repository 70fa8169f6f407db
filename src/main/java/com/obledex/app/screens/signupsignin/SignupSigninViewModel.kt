/*
 * Adapts the signup/sign-in bloc to the screen layer: UI events enter as actions added to the
 * bloc, and the bloc's states come back out as LiveData for observers. The bloc starts from an
 * optional restored state, and saveState returns its current state so it can be restored later.
 */
package com.obledex.app.screens.signupsignin

import androidx.lifecycle.LiveData

import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.rx.toLiveData
import com.obledex.app.screens.signupsignin.action.SignupSigninAction
import com.obledex.app.screens.signupsignin.bloc.SignupSigninBloc
import com.obledex.app.screens.signupsignin.model.SignupSigninState

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SignupSigninViewModel(
    initialState: SignupSigninState? = null
) : ScreenViewModel, KoinComponent, BlocViewModel<SignupSigninState, Any> {
    @Suppress("UNCHECKED_CAST")
    override val bloc: Bloc<SignupSigninState, Any> = SignupSigninBloc(initialState) as Bloc<SignupSigninState, Any>
    val state: LiveData<SignupSigninState> = bloc.toLiveData()

    fun dispatch(action: SignupSigninAction) {
        bloc.add(action)
    }

    override fun handleBack(): Boolean {
        bloc.add(SignupSigninAction.BackClicked)
        // Back always counts as handled here; what it changes is left to the bloc's BackClicked
        // branch.
        return true
    }

    fun onPrivacyPolicyClicked() {
        val urls: EloUrls = get()
        // Opens the URL directly rather than through the bloc; if no activity is available,
        // nothing happens.
        get<EloActivity>().activity?.startActivity(urls.privacyPolicy.asActionViewIntent())
    }

    override fun saveState(): Any? = bloc.currentState
    override fun toString() = "signup_signin"
}
