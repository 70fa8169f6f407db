/*
 * Opens the update-group screen with the UpdateGroupArgs fixed at construction, so every
 * invocation navigates with the same arguments, even if they are reused later.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.UpdateGroupArgs
import com.obledex.app.core.components.screen.ScreenName

internal class UpdateGroupAction(
    private val navigator: EloNavigation,
    private val args: UpdateGroupArgs
) : () -> Unit {
    override fun invoke() {
        navigator.navigate(
            screenName = ScreenName.UpdateGroup,
            args = args
        )
    }
}
