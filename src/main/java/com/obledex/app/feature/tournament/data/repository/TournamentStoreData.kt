package com.obledex.app.feature.tournament.data.repository

/**
 * Union of store-cached Tournament DTOs.
 */
internal sealed interface TournamentStoreData
