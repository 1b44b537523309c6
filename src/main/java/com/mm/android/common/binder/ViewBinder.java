/*
 * Assigns each @InjectView field of a target, by reflection, the view found under root by the
 * annotation's id.
 */
package com.mm.android.common.binder;

import android.view.View;

import com.mm.android.common.annotation.InjectView;

import java.lang.reflect.Field;

/**
 * Fills the @InjectView fields of a screen (and of its superclasses) from its content view.
 */
public class ViewBinder {
    public static void bind(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        // Climbs from the target's class up to but not including Object, because getDeclaredFields
        // sees only one class's own fields.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView inject = field.getAnnotation(InjectView.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // findViewById gives null for an id that is not under root, so such a field is
                    // set to null rather than skipped.
                    field.set(target, root.findViewById(inject.id()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
