/*
 * Maps DataTransferOption to and from its remote string form, and marks which choices are
 * deletions.
 */
@file:JvmName("DataTransferOptionKt")

package com.obledex.app.feature.accounttransfer.domain.models

/**
 * Needs an exact, case-sensitive match on a constant name; any other string, such as "deletenow",
 * gives null.
 */
internal fun String.asDataTransferOption(): DataTransferOption? =
    when (this) {
        "AskLater" -> DataTransferOption.AskLater
        "Transfer" -> DataTransferOption.Transfer
        "DeleteNow" -> DataTransferOption.DeleteNow
        "DeleteNowNoRefund" -> DataTransferOption.DeleteNowNoRefund
        "DeleteLater" -> DataTransferOption.DeleteLater
        "DeleteLaterNoRefund" -> DataTransferOption.DeleteLaterNoRefund
        else -> null
    }

/**
 * True for the four delete options; AskLater and Transfer give false.
 */
internal val DataTransferOption.isDelete: Boolean
    get() =
        when (this) {
            DataTransferOption.DeleteNow,
            DataTransferOption.DeleteNowNoRefund,
            DataTransferOption.DeleteLater,
            DataTransferOption.DeleteLaterNoRefund,
            -> true
            else -> false
        }

/**
 * The inverse of asDataTransferOption for every constant.
 */
internal fun DataTransferOption.toRemote(): String = name
