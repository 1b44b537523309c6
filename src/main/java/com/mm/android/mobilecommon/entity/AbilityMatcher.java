package com.mm.android.mobilecommon.entity;

/**
 * Tells whether an ability string (comma-separated names, as the cloud gives them) names an
 * ability.
 */
public final class AbilityMatcher {
    private AbilityMatcher() {
    }

    /** True when ability lists any of names as a whole entry. */
    public static boolean containsAny(String ability, String[] names) {
        if (ability == null) {
            return false;
        }
        for (String entry : ability.split(",")) {
            for (String name : names) {
                if (entry.trim().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
