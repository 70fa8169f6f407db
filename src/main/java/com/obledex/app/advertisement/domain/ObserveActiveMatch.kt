/*
 * Suspends while collecting the manager's active top-card match and forwards every value to the
 * bloc.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.core.business.cardstack.TopCardMatchManager

internal suspend fun TopCardMatchManager.observeActiveMatch(
    bloc: AdvertisementBloc,
) {
    activeMatch.collect(TopCardMatchCollector(bloc))
}
