package com.mm.android.lc.ipDevice.play;

/**
 * Tells the screen below when a fragment opened over it shows its view and when it goes away.
 */
public interface FragmentLifecycleListener {
    void onFragmentViewCreated(String tag);

    void onFragmentDestroyed(String tag);
}
