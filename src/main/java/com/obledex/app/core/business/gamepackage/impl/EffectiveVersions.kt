package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.business.gamepackage.api.GamePackageSelector
import com.obledex.app.core.business.gamepackage.api.IndexGamePackage

/** Resolves effective versions for a list of game package selectors. */
internal fun effectiveVersions(
    index: GamePackageVersionsIndex,
    selectors: Collection<GamePackageSelector>,
    manager: DefaultGamePackageManager
): List<Pair<String, IndexGamePackage.Version>> =
    selectors.mapNotNull { selector ->
        manager.effectiveVersion(index, selector.gameId, selector.gameVersion)?.let { selector.gameId to it }
    }
