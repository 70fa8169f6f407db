/*
 * Keeps two values in a preferences store: a set of tournament ids hidden until the next join, and
 * a flag for whether the first league info was shown. Every method reads with data.first() or
 * writes with edit, so the class holds no copy of its own. A missing key reads as an empty set or
 * false. observeUpdates streams the hidden set as the store changes.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.booleanPreferencesKey
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.stringSetPreferencesKey
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DefaultTournamentPreferences(
    private val preferencesDataStore: PreferencesDataStore
) : TournamentPreferences {
    private val hiddenUntilNextJoinKey = stringSetPreferencesKey("hidden_until_next_join")
    private val firstLeagueInfoShownKey = booleanPreferencesKey("first_league_info_shown")

    override suspend fun hide(tournamentId: String) {
        // Adding an id that is already present leaves the set unchanged, because sets ignore
        // duplicates.
        preferencesDataStore.edit { preferences ->
            preferences[hiddenUntilNextJoinKey] = (preferences[hiddenUntilNextJoinKey] ?: emptySet()) + tournamentId
        }
    }

    override suspend fun show(tournamentId: String) {
        // These early returns skip the write when nothing is stored or the id is absent.
        val hidden = preferencesDataStore.data.first()[hiddenUntilNextJoinKey] ?: return
        if (!hidden.contains(tournamentId)) return
        preferencesDataStore.edit { preferences ->
            preferences[hiddenUntilNextJoinKey] = (preferences[hiddenUntilNextJoinKey] ?: emptySet()) - tournamentId
        }
    }

    override suspend fun hidden(): Set<String> = preferencesDataStore.data.first()[hiddenUntilNextJoinKey] ?: emptySet()

    // Drops hidden ids that are no longer among the active tournaments and returns what stays hidden.
    override suspend fun updateHidden(activeTournamentIds: Set<String>): Set<String> {
        val current = preferencesDataStore.data.first()[hiddenUntilNextJoinKey] ?: emptySet()
        if (current.isEmpty()) return current
        // The write happens only if some stored id is inactive. For example, stored {a, b} with
        // active {b, c} writes and returns {b}.
        val updated = if (current.any { it !in activeTournamentIds }) {
            // The filter runs on the preferences inside edit, not on current, so it uses the
            // stored value at write time.
            val next = preferencesDataStore.edit { preferences ->
                preferences[hiddenUntilNextJoinKey] = (preferences[hiddenUntilNextJoinKey] ?: emptySet())
                    .filter { it in activeTournamentIds }
                    .toSet()
            }
            next[hiddenUntilNextJoinKey] ?: emptySet()
        } else {
            current
        }
        return updated
    }

    override suspend fun clear() {
        // This stores an empty set rather than removing the key, and it leaves the flag untouched.
        preferencesDataStore.edit { preferences ->
            preferences[hiddenUntilNextJoinKey] = emptySet()
        }
    }

    /**
     * Emits on every store change, so a flag update can emit the same set again.
     */
    override fun observeUpdates(): Flow<Set<String>> = preferencesDataStore.data.map { preferences ->
        preferences[hiddenUntilNextJoinKey] ?: emptySet()
    }

    override suspend fun wasFirstLeagueInfoShown(): Boolean {
        return preferencesDataStore.data.first()[firstLeagueInfoShownKey] ?: false
    }

    override suspend fun updateFirstLeagueInfoShown(value: Boolean) {
        preferencesDataStore.edit { preferences ->
            preferences[firstLeagueInfoShownKey] = value
        }
    }
}
