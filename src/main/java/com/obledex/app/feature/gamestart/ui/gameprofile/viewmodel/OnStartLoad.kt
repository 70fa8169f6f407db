/*
 * On start, asks the view model to load, whatever user is passed in.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.core.business.user.User

internal class OnStartLoad(private val model: GameProfileViewModel) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") user: User) {
        model.load()
    }
}
