/*
 * Offers a static null test, true only when the reference is null.
 */
package com.lorreno.videoview;

public class ObjectUtils {
    public static boolean isNull(Object object) {
        return object == null;
    }
}
