/*
 * Stand-in for React Native's catalyst instance (no JS engine): it checks that a bundle file is
 * there and keeps the paths it was asked to run.
 */
package com.facebook.react.bridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CatalystInstance {
    private final List<String> loadedScripts = new ArrayList<>();

    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        if (!new File(fileName).isFile()) {
            throw new RuntimeException("Unable to load script. Make sure the bundle is there: " + fileName);
        }
        loadedScripts.add(sourceURL);
    }

    public List<String> getLoadedScripts() {
        return loadedScripts;
    }
}
