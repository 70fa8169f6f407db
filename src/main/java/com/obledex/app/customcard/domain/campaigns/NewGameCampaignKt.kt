/*
 * Holds the preference key for the set of consumed new-game package ids.
 */
@file:JvmName("NewGameCampaignKt")

package com.obledex.app.customcard.domain.campaigns

import com.obledex.app.core.datastore.stringSetPreferencesKey

internal val gameIdsPreferencesKey = stringSetPreferencesKey("new_game_cc_game_ids")
