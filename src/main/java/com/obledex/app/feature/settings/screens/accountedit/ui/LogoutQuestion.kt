/*
 * Shows the logout confirmation text, choosing the string resource by registration type and
 * passing the nickname as its format argument.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.feature.settings.R

fun interface LogoutQuestion {
    @Composable
    operator fun invoke()
}

class LogoutQuestionImpl(
    private val registrationType: RegistrationType,
    private val nickname: String,
) : LogoutQuestion {

    @Composable
    override fun invoke() {
        Text(
            text = stringResource(
                id = when (registrationType) {
                    RegistrationType.Password -> R.string.settings_edit_logout_question
                    else -> R.string.settings_edit_logout_question_facebook
                },
                nickname,
            ),
        )
    }
}
