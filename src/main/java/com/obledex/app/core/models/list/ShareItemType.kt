package com.obledex.app.core.models.list

/**
 * Types for share items
 */
sealed class ShareItemType {
    /**
     * Id of the item
     */
    abstract val id: String

    /**
     * QR code button type
     */
    object QRCode : ShareItemType() {
        /**
         * Each subtype is a singleton object. Adding a subtype breaks exhaustive when expressions
         * until they handle it.
         */
        override val id = "qr_code"
    }


    /**
     * Link button type
     */
    object Link : ShareItemType() {
        override val id = "link"
    }


    /**
     * Clipboard button type
     */
    object Clipboard : ShareItemType() {
        override val id = "clipboard"
    }


    /**
     * WhatsApp button type
     */
    object WhatsApp : ShareItemType() {
        override val id = "whatsapp"
    }
}
