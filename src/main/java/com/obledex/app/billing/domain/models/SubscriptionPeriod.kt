/*
 * Lists three subscription periods, with ordinals following declaration order and Monthly first.
 */
package com.obledex.app.billing.domain.models

enum class SubscriptionPeriod {
    Monthly, Yearly, ThreeMonths
}
