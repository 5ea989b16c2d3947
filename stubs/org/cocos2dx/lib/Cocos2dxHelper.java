// Stand-in for the cocos2d-x engine's helper: no GL thread runs here, so a task runs at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        // cocos2d-x queues the task for the GL thread instead, so there the caller returns before
        // it runs.
        runnable.run();
    }
}
