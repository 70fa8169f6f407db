/*
 * Marks only the Available and Unlimited states as collectable; the others are not.
 */
@file:JvmName("JewelsAdCountKt")

package com.obledex.app.feature.shop.domain.models

val JewelsAdCount.collectable
    get() = this is JewelsAdCount.Available || this is JewelsAdCount.Unlimited
