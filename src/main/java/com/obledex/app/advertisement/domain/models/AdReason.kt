/*
 * Lists two ad reasons: EarnJewels and PlayTime.
 */
package com.obledex.app.advertisement.domain.models

enum class AdReason {
  EarnJewels,
  PlayTime
}
