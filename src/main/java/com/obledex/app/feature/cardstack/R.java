package com.obledex.app.feature.cardstack;

/**
 * Resource IDs of the card stack module.
 */
public final class R {
    private R() { }
}
