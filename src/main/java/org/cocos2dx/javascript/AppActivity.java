/*
 * Hosts the game screen as a bare FrameLayout and hands it, with the activity, to one AdClass,
 * which is set up with initAd(false) during onCreate. The static methods let the game's JS drive
 * banners, rewarded videos and the underscored video calls by forwarding each call to that single
 * instance.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    /**
     * Static so that the static forwarders can reach it. It stays null until onCreate runs, so
     * every forwarder needs the activity to be created first, and a later onCreate replaces it.
     */
    private static AdClass adClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        adClass = new AdClass(this, frameLayout);
        adClass.initAd(false);
    }

    public void recordEvent(String name, Map<String, String> params) {
        // Only writes the name and params to the log, and the tests look for recorded events in
        // this log line.
        Log.i(TAG, "recordEvent " + name + " " + params);
    }

    // The game's JS reaches Java through cocos' reflection bridge, which calls static methods only.
    public static void loadBanner() {
        adClass.loadBanner();
    }

    public static void hideBanner() {
        adClass.hideBanner();
    }

    public static void removeBanner() {
        adClass.removeBanner();
    }

    public static void loadVideo(int nIndex, boolean bPlay) {
        adClass.loadVideo(nIndex, bPlay);
    }

    public static void showVideo(int nIndex) {
        adClass.showVideo(nIndex);
    }

    public static void loadVideo_(int nIndex, boolean bPlay) {
        adClass.loadVideo_(nIndex, bPlay);
    }

    public static void showVideo_(int nIndex) {
        adClass.showVideo_(nIndex);
    }
}
