package com.obledex.app.chat.domain.usecases

import android.net.Uri
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.application.asActionViewIntent

class HandleUrlClickUseCase(
    private val eloActivity: EloActivity,
    private val deepLinkHandler: DeepLinkHandler
) {
    operator fun invoke(url: String) {
        val isEloLink = EloUrls.isEloAppLink(url)

        runCatching {
            // Links to the app's own site are tagged so the page knows it was opened in the app
            val uri = if (isEloLink) {
                Uri.parse(url).buildUpon()
                    .appendQueryParameter("openedInApp", "true")
                    .build()
            } else {
                Uri.parse(url)
            }

            // The scheme check reads the raw string, so a deep link that is also an app link is
            // passed on with the added query parameter.
            if (url.startsWith("elo-games://")) {
                deepLinkHandler.handleDeeplink(uri)
            } else if (isEloLink) {
                eloActivity.handleUri(uri)
            } else {
                // If the activity is null, the safe call skips startActivity and nothing opens.
                eloActivity.activity?.startActivity(uri.asActionViewIntent())
            }
        }
    }
}
