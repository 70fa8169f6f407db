package com.obledex.app.persistence;

public final class R {
    private R() {}
}
