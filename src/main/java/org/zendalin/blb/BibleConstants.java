package org.zendalin.blb;

/**
 * Keys of the rows of the niosh "settings" table that this build reads: group b is the number
 * in R.string.isBeta, subgroup v is 1.
 */
public final class BibleConstants {
    public static final int SETTINGS_GROUP = 0;
    public static final int SETTINGS_SUBGROUP = 1;

    private BibleConstants() {
    }
}
