package com.obledex.app.core.business.user

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist

/**
 * The actor is fixed per instance, so every search through it filters by the same user's blacklist
 * and always drops that user.
 */
class UserSearch(val actorUserId: String,
                 val userManager: UserManager,
                 val groupManager: GroupManager) {

    /**
     * Ruft die Liste mit Usern zum Suchtext ab.
     * Als "actor" ist der Benutzer eingetragen, der die Suche anfordert, damit
     * dessen Blacklist bei der Filterung berücksichtigt wird:
     * - User auf der Blacklist des Actors werden ausgefiltert.
     * - Der Actor selbst wird ausgefiltert.
     *
     * @param searchTerm Suchtext, nach dem eine Treffermenge gesucht werden soll.
     * @param limit maximale Anzahl der abgefragten Treffer.
     * @return Liste mit den gefundenen Usern.
     */
    suspend fun searchUsers(searchTerm: String, limit: Int = 50): List<User> {
        // Blacklist des anfordernden Users laden
        val blacklist = groupManager.blacklist(actorUserId)

        // Suche die Original-Treffermenge
        val hits = userManager.searchUsers(searchTerm, limit)

        // Filter ausführen um die User der Blacklist zu entfernen
        val filtered = hits
                .filter { !blacklist.contains(it.userId) }   // User der Blacklist verwerfen
                .filter {
                    // User selbst filtern
                    actorUserId != it.userId
                }

        // Filtering runs after the limit is applied, so fewer than limit users can come back: with
        // limit 50, three blacklisted hits and the actor among them, 46 remain.
        return filtered
    }

}
