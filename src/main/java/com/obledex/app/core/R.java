package com.obledex.app.core;

/**
 * Resource IDs of the core module.
 */
public final class R {
    private R() {
        // Non-instantiable.
    }
}
