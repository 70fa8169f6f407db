/*
 * Maps each decoration asset type to a fixed integer rank for ordering.
 */
package com.obledex.app.feature.shop.ui.common

import com.obledex.app.feature.shop.domain.models.DecorationAsset

/**
 * With no else branch, any new Type must get a rank here before this compiles.
 */
internal val DecorationAsset.Type.sortingPriority: Int
  get() = when (this) {
    DecorationAsset.Type.AvatarAccessory -> 0
    DecorationAsset.Type.ProfileHeaderGeneric -> 1
    DecorationAsset.Type.ProfileHeaderGame -> 2
    DecorationAsset.Type.ProfileHeaderPuzzle -> 3
  }
