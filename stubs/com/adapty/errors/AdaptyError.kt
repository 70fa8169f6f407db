// Stand-in for the Adapty SDK's errors (com.adapty.errors).
package com.adapty.errors

class AdaptyError(val adaptyErrorCode: AdaptyErrorCode, message: String) : Exception(message)

enum class AdaptyErrorCode {
    NO_PRODUCT_IDS_FOUND,
    BILLING_UNAVAILABLE,
}
