package com.obledex.app

/**
 * The website's pages by language code; DefaultEloScreens falls back to English, then to EloUrls.
 */
object PublicEloUrls {
    val faq: Map<String, String> = mapOf(
        "de" to "https://www.arcadeplatform.example/spieleplattform-app-faqs.html",
    )

    val termsAndConditions: Map<String, String> = mapOf(
        "de" to "https://www.arcadeplatform.example/legal/agbs",
    )
}
