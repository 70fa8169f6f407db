package com.obledex.app.core.business.language.model

import com.obledex.app.core.utils.capitalize
import java.util.Locale

/**
 * Contains a locale with a uri of a flag ressource
 */
data class Language(
    val locale: Locale,
    val flagUri: String,
) {
    /**
     * Each language is named in itself, so French gives "français"; the value is computed once at
     * construction.
     */
    val displayLanguage: String = locale.getDisplayLanguage(locale).capitalize(locale)
    /**
     * Only the language part is returned, so region and variant are dropped.
     */
    val code: String
        get() = locale.language
}
