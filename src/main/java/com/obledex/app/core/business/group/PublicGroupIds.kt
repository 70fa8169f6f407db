/*
 * Holds the two public group id templates, each with a :ln: placeholder, and turns them into
 * concrete ids or keys, or maps a concrete id back to its template.
 */
package com.obledex.app.core.business.group

object PublicGroupIds {

    val values = listOf(Lobby, Newbie)

    fun publicGroupIds(languages: Map<String, String>, defaultLanguage: String): Set<String> {
        // Each template string itself is the map key for its language, with defaultLanguage as
        // fallback; with default fr and an empty map, elo-:ln:-lobby becomes elo-fr-lobby.
        return values
            .map { it.replace(":ln:", languages[it] ?: defaultLanguage) }
            .toSet()
    }

    fun idOf(groupId: String): String {
        return when {
            groupId.endsWith("-lobby") -> Lobby
            groupId.endsWith("-newbie") -> Newbie
            else -> throw IllegalArgumentException()
        }
    }

    fun keyOf(id: String, language: String): Group.Key {
        return Group.Key(
            type = GroupType.Public,
            id = id.replace(":ln:", language),
        )
    }

    private const val Lobby = "elo-:ln:-lobby"
    private const val Newbie = "elo-:ln:-newbie"
}
