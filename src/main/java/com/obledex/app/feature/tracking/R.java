package com.obledex.app.feature.tracking;

public final class R {
    private R() {}
}
