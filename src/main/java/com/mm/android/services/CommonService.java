package com.mm.android.services;

/**
 * The app's common account data.
 */
public interface CommonService {
    /** The saved account split into its parts. */
    String[] getAccountParts();
}
