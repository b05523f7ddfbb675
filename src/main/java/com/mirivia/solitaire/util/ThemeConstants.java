/*
 * Holds three preference key strings and two mutable global flags. The keys are exposed both as
 * static getters and through the shared Companion instance, whose getters delegate to the static
 * ones.
 */
package com.mirivia.solitaire.util;

public final class ThemeConstants {
    /**
     * These are mutable static flags shared by every reader; defaultOn starts true and
     * themeEnabled starts false.
     */
    public static boolean defaultOn = true;
    public static final ThemeConstants.Companion holder = new ThemeConstants.Companion();
    public static boolean themeEnabled;

    private static String tableKey = "table_solitaire";
    private static String cardBgKey = "card_bg";
    private static String themeBgKey = "THEME_BG";

    public static final String getTableKey() {
        return tableKey;
    }

    public static final String getCardBgKey() {
        return cardBgKey;
    }

    public static final String getThemeBgKey() {
        return themeBgKey;
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getTableKey() {
            return ThemeConstants.getTableKey();
        }

        public final String getCardBgKey() {
            return ThemeConstants.getCardBgKey();
        }

        public final String getThemeBgKey() {
            return ThemeConstants.getThemeBgKey();
        }
    }
}
