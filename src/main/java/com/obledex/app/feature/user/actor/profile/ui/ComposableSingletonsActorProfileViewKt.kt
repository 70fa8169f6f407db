package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.obledex.app.compose.ui.EloDivider

/**
 * Composable lambdas shared by [ActorProfileView].
 */
object ComposableSingletonsActorProfileViewKt {

    /**
     * Divider item in the [ActorProfileView].
     */
    @Suppress("ktlint:standard:internal-underscore-visibility")
    internal val `lambda$-29660791`: @Composable LazyItemScope.() -> Unit = @Composable {
        // This divider is its own lazy list item and is called with no arguments, so it uses
        // EloDivider's defaults.
        EloDivider()
    }

    /**
     * Divider item in the [ActorProfileView].
     */
    @Suppress("ktlint:standard:internal-underscore-visibility")
    internal val `lambda$-828200805`: @Composable LazyItemScope.() -> Unit = @Composable {
        // This has the same content as the divider above, but editing one does not change the
        // other.
        EloDivider()
    }
}
