package com.mm.android.unifiedapimodule.help;

import android.app.Activity;

/**
 * The app's help pages.
 */
public interface HelpProvider {
    /** Opens the help (questions and answers) page. */
    void showHelp(Activity activity);
}
