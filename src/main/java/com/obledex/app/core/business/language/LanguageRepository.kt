package com.obledex.app.core.business.language

import com.obledex.app.core.business.language.model.Language

interface LanguageRepository {
    /**
     * Generates a list of `Language` objects from the given list of `languages` codes.
     * Corresponding language names are generated automatically.
     */
    fun mapLanguages(languages: Collection<String>): List<Language>

    /**
     * Returned as a Collection, so no order is promised to callers.
     */
    fun availableLanguages(): Collection<Language>
}
