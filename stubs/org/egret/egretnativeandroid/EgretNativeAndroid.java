// Stand-in for the Egret native runtime's EgretNativeAndroid (engine/renderer, not served by any
// registry): keeps its config, the interfaces registered by name, what native sends to the game
// script, the initialised URL and its pause/resume/exit state. scriptCalls(name, message) plays
// the game script calling a registered interface; last is the instance created most recently.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public static EgretNativeAndroid last;

    public final Config config = new Config();
    /** What native sent to the game script, in order: {interface name, message}. */
    public final List<String[]> sentToScript = new ArrayList<String[]>();
    public String url;
    public boolean paused;
    public boolean exited;

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new HashMap<String, INativePlayer.INativeInterface>();
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        last = this;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        interfaces.put(name, iface);
    }

    public void callExternalInterface(String name, String message) {
        sentToScript.add(new String[]{name, message});
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        this.url = url;
        rootLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }

    /** The game script calls the interface registered under name. */
    public void scriptCalls(String name, String message) {
        interfaces.get(name).callback(message);
    }
}
