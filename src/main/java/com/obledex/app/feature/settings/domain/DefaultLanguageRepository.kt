package com.obledex.app.feature.settings.domain

import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.language.model.Language
import java.util.Locale

/**
 * Languages are the ones that the device's locales name; each flag is looked up in the app's
 * assets by language code.
 */
class DefaultLanguageRepository : LanguageRepository {

    private val languages: Map<String, Language> by lazy {
        Locale.getAvailableLocales()
            .map { it.language }
            .filter { it.isNotBlank() }
            .distinct()
            .associateWith { language(it) }
    }

    private fun language(code: String) = Language(Locale(code), "file:///android_asset/flags/$code.png")

    override fun mapLanguages(languages: Collection<String>): List<Language> =
        languages.map { code -> this.languages[code] ?: language(code) }

    override fun availableLanguages(): Collection<Language> =
        languages.values.sortedBy { it.displayLanguage }
}
