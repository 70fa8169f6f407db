package com.obledex.app.ui.compose;

public final class R {
    private R() {
        // No instances.
    }

    public static final class drawable {
        private drawable() {
            // No instances.
        }

        public static int results_header_shine = 2131231188;
    }
}
