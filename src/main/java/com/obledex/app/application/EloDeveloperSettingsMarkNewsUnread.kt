/*
 * Resolves NewsManager from Koin through the settings component and marks news as unread for the
 * device's default locale.
 */
package com.obledex.app.application

import com.obledex.app.feature.news.domain.repository.NewsManager
import java.util.Locale
import org.koin.core.component.get

internal class EloDeveloperSettingsMarkNewsUnread(
    private val settings: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        // Any exception, including a failed lookup, is caught and discarded.
        runCatching {
            settings
                .get<NewsManager>()
                .markNewsAsUnread(Locale.getDefault())
        }
    }
}
