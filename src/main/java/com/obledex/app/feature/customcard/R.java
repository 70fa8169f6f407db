package com.obledex.app.feature.customcard;

/**
 * Provides access to custom card-related resources (strings) used for custom card functionality.
 */
public final class R {
    private R() { }

    /**
     * String resource IDs for custom card functionality.
     */
    public static final class string {
        private string() { }

        public static int new_game_cc_headline = 2131887241;
        public static int new_game_cc_button_label = 2131887240;
        public static int new_puzzle_cc_headline = 2131887243;
        public static int patchnotes_cc_headline = 2131887319;
    }
}
