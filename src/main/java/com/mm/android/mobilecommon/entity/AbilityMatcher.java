package com.mm.android.mobilecommon.entity;

/**
 * Checks a device's or channel's ability list ("A,B,C").
 */
public class AbilityMatcher {

    /** Whether the list holds any of the abilities (as a whole entry). */
    public static boolean containsAny(String abilities, String[] wanted) {
        if (abilities == null) {
            return false;
        }
        for (String ability : abilities.split(",")) {
            for (String one : wanted) {
                if (one.equals(ability.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}
