/*
 * Groups one game package's match offers under a group key; matchOffer takes the first.
 */
package com.obledex.app.feature.groups.domain.models

import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group

data class GroupMatchOffers(
    val key: Group.Key,
    val gamePackage: GamePackage,
    val matchOffers: List<MatchOffer>
) {
    /**
     * first() throws when matchOffers is empty.
     */
    val matchOffer: MatchOffer = matchOffers.first()


}
