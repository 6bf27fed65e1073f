package com.sy277.sdk.emulator;

import java.util.TreeMap;

public interface EmulatorMapCallback {
    /**
     * @param result the build properties that were looked at, by name
     */
    void onResult(boolean isEmulator, TreeMap<String, String> result);
}
