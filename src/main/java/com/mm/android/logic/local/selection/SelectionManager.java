package com.mm.android.logic.local.selection;

import java.util.LinkedHashSet;

/**
 * The items picked while a local-file action is pending.
 */
public class SelectionManager extends LinkedHashSet<Integer> {
}
