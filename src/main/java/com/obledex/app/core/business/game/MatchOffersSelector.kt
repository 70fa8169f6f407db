/*
 * The common shape of offer selectors: each one exposes the selector type that its adapter writes.
 */
package com.obledex.app.core.business.game

interface MatchOffersSelector {
  val type: MatchOfferSelectorType
}
