// Stand-in for the cocos2d-x JavaScript bridge: no JS engine runs here, so the script the game
// would run is written to the Android log.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
