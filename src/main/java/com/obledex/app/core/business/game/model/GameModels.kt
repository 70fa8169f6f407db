/*
 * Builds a settings map holding contentLanguage, or returns null when no language is given, and
 * exposes a match's key as a property.
 */
package com.obledex.app.core.business.game.model

fun matchSettings(contentLanguage: String?): Map<String, Any>? = contentLanguage?.let { mutableMapOf<String, Any>().apply { put("contentLanguage", it) } }

val Match.key: MatchKey get() = matchKey
