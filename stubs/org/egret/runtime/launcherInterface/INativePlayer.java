// Stand-in for the Egret native runtime's INativePlayer (engine/renderer, not served by any
// registry): only the nested interface through which the game script calls native code.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
