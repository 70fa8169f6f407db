/*
 * A closed set of two stateless events, so a when over them needs no else branch.
 */
package com.obledex.app.ui.games

sealed class PoolMatchRewardEvent {
    object CollectReward : PoolMatchRewardEvent()
    object Close : PoolMatchRewardEvent()
}
