/*
 * Groups the service and page URLs, and recognises app-link URLs by fixed prefixes.
 */
package com.obledex.app.core.application

data class EloUrls(
    val usersUrl: String,
    val sessionsUrl: String,
    val packageServiceUrl: String,
    val onlineCountUrl: String,
    val metaAchievementsUrl: String,
    val webSocketUrl: String,
    val faq: String,
    val privacyPolicy: String,
    val termsAndConditions: String,
    val impressum: String,
    val news: String,
    val dictionaryService: String,
    val analyticsService: String,
    val mailService: String,
    val imageService: String,
) {
    companion object {
        private val EloAppLinks = listOf(
            "https://app-links.example/",
            "https://app-links-test.example/",
        )

        val eloAppLinks: List<String>
            get() = EloAppLinks

        /**
         * A URL counts as an app link when it starts with either listed prefix; because of the
         * trailing slash, a bare host without it does not match.
         */
        fun isEloAppLink(url: String): Boolean = eloAppLinks.firstOrNull { url.startsWith(it) } != null

        /**
         * Dev maps to the test host and every other flavor to the live host; these strings lack
         * the trailing slash the prefixes use.
         */
        fun eloAppLink(flavor: BuildFlavor): String = when (flavor) {
            BuildFlavor.Dev -> "https://app-links-test.example"
            else -> "https://app-links.example"
        }
    }
}
