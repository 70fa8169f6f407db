/*
 * Declares no members, so implementers share only this common type.
 */
package com.obledex.app.billing.domain.models

interface PuzzlePieceAsset
