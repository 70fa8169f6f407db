/*
 * Keeps eight no-argument composable lambdas as properties of one object. Each lambda is created
 * once, and every read returns the same reference. Each lambda only calls one user-feature screen
 * with that screen's default arguments.
 */
package com.obledex.app.feature.user

import androidx.compose.runtime.Composable
import com.obledex.app.feature.user.actor.profile.ui.ActorProfile
import com.obledex.app.feature.user.actor.retainbookmarks.ui.RetainGameBookmarks
import com.obledex.app.feature.user.allstatistics.ui.AllStatistics
import com.obledex.app.feature.user.chat.ui.UserChat
import com.obledex.app.feature.user.ui.invitedusers.InvitedUsers
import com.obledex.app.feature.user.ui.profile.ui.UserProfile
import com.obledex.app.feature.user.ui.reportuser.ReportUser
import com.obledex.app.feature.user.ui.statistics.view.UserStatistics

object ComposableSingletonsUserModule {

    /**
     * The lambda captures no state, so all callers can share this single instance. Passing the
     * same reference each time lets Compose see the parameter as unchanged.
     */
    internal val lambda1: @Composable () -> Unit =
        @Composable {
            ActorProfile()
        }

    internal val lambda2: @Composable () -> Unit =
        @Composable {
            AllStatistics()
        }

    internal val lambda3: @Composable () -> Unit =
        @Composable {
            RetainGameBookmarks()
        }

    internal val lambda4: @Composable () -> Unit =
        @Composable {
            UserChat()
        }

    internal val lambda5: @Composable () -> Unit =
        @Composable {
            UserProfile()
        }

    internal val lambda6: @Composable () -> Unit =
        @Composable {
            UserStatistics()
        }

    internal val lambda7: @Composable () -> Unit =
        @Composable {
            InvitedUsers()
        }

    /**
     * All eight lambdas are internal, so they can be used only within this module.
     */
    internal val lambda8: @Composable () -> Unit =
        @Composable {
            ReportUser()
        }
}
