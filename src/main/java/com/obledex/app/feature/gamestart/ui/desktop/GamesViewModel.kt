package com.obledex.app.feature.gamestart.ui.desktop

/**
 * Starts empty. It is typed as a read-only List, so it cannot be filled through this name.
 */
private val LoadingPoolMatches: List<PoolMatchGroup> = ArrayList<PoolMatchGroup>()
