/*
 * Getters that expose a Cost's price or badge, returning null for the other variant.
 */
@file:JvmName("CostKt")

package com.obledex.app.billing.domain.models

val Cost.price: AssetPrice?
get() = (this as? Cost.Price)?.price

val Cost.badge: FreeOfCostBadge?
get() = (this as? Cost.Free)?.badge

/**
 * A null or Free cost gives false.
 */
val Cost?.isEloPlusNeeded: Boolean
get() = (this as? Cost.Price)?.price?.asset == Asset.EloPlus
