/*
 * Drives the app in Robolectric: each test launches AppActivity through Start, calls its static ad
 * methods, then pumps the main looper, since the stub SDK answers every request there. Outcomes
 * are read from the view tree and from the Android log. The stub SDK logs each request as "loadAd
 * <posId>", and the stub JS bridge logs each script it is given. Network loss is faked by clearing
 * the active NetworkInfo, which the stub SDK checks both when it answers a request and when it
 * shows a dialog ad.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.sirius.nga.properties.NGAdController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * At xxhdpi one dp is three pixels, so the screen is 1080 by 1920 px, the figures that the banner
 * layout checks use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppActivityTest {
    private static final String BANNER_LOAD = "loadAd YOUR_BANNER_ID";
    private static final String VIDEO_LOAD = "loadAd YOUR_VIDEO_ID";
    private static final String INSERT_LOAD = "loadAd YOUR_INSERT_ID";

    private AppActivity activity;
    /**
     * Captured once per test instance from the default shadow, so network(true) can restore the
     * same info after network(false) has cleared it.
     */
    private final NetworkInfo network = connectivity().getActiveNetworkInfo();

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    private void network(boolean on) {
        // A null active network makes NGASDK.isOnline return false, which the stub treats as no
        // network.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private ViewGroup container() {
        // The content view's first child is the FrameLayout set in onCreate, and its first child
        // is taken to be the banner container.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) frame.getChildAt(0);
    }

    private static void closeDialog() {
        // The stub gives each ad's close button android.R.id.closeButton, and clicking it
        // dismisses the dialog and then calls onCloseAd.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
    }

    private static List<String> logs(String text) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches by substring across every log message, so a text such as "javaCallJs" counts
            // calls with any arguments.
            if (item.msg.contains(text)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private static int count(String text) {
        return logs(text).size();
    }

    @Test
    public void startAddsHiddenBannerContainerAndTellsJsNothing() throws Exception {
        activity = Start.launch();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container().getLayoutParams();
        // The container spans the full 1080 px width and sits at the bottom, 1920 - 172 = 1748 px
        // from the top.
        assertEquals(1080, params.width);
        assertEquals(172, params.height);
        assertEquals(1920 - 172, params.topMargin);
        // The container starts hidden and is filled only on the first loadBanner, while videos and
        // interstitials are each requested once at launch.
        assertEquals(View.INVISIBLE, container().getVisibility());
        assertEquals(1, count(VIDEO_LOAD));
        assertEquals(1, count(INSERT_LOAD));
        assertEquals(0, count("javaCallJs"));
    }

    @Test
    public void startWithoutNetworkTellsJsNothing() throws Exception {
        // The network is off before launch, so the launch-time requests can fail, and no such
        // failure may reach JS either.
        network(false);
        activity = Start.launch();
        assertEquals(0, count("javaCallJs"));
    }

    @Test
    public void showBannerAttachesItOnceAndShowsItAgain() throws Exception {
        activity = Start.launch();
        AppActivity.loadBanner();
        // The stub answers on the main looper, so the banner arrives only when the looper is
        // idled.
        idle();
        assertEquals(1, container().getChildCount());
        assertEquals(View.VISIBLE, container().getVisibility());
        AppActivity.hideBanner();
        // A banner that is already attached is shown again rather than requested again, so the log
        // keeps a single banner request.
        AppActivity.loadBanner();
        idle();
        assertEquals(View.VISIBLE, container().getVisibility());
        assertEquals(1, count(BANNER_LOAD));
    }

    @Test
    public void hideBannerHidesContainer() throws Exception {
        activity = Start.launch();
        AppActivity.loadBanner();
        idle();
        AppActivity.hideBanner();
        assertEquals(View.INVISIBLE, container().getVisibility());
    }

    @Test
    public void hideWhileLoadingKeepsLoadedBannerHidden() throws Exception {
        activity = Start.launch();
        AppActivity.loadBanner();
        // Hiding before the answer arrives must hold, so the banner attached afterwards stays
        // invisible.
        AppActivity.hideBanner();
        idle();
        assertEquals(1, container().getChildCount());
        assertEquals(View.INVISIBLE, container().getVisibility());
    }

    @Test
    public void removeAndCloseDropBannerAndNextShowRequestsAgain() throws Exception {
        activity = Start.launch();
        AppActivity.loadBanner();
        idle();
        // Remove detaches the banner at once and leaves the container hidden, and the next load
        // then requests a new one.
        AppActivity.removeBanner();
        assertEquals(0, container().getChildCount());
        assertEquals(View.INVISIBLE, container().getVisibility());
        AppActivity.loadBanner();
        idle();
        assertEquals(2, count(BANNER_LOAD));
        assertEquals(View.VISIBLE, container().getVisibility());
        // The banner's own close button sits in the activity's tree. Clicking it drops the banner,
        // and the next load requests again at once, with no idle needed.
        activity.findViewById(android.R.id.closeButton).performClick();
        assertEquals(0, container().getChildCount());
        AppActivity.loadBanner();
        assertEquals(3, count(BANNER_LOAD));
    }

    @Test
    public void failedBannerLoadAttachesNothingAndNextShowRequestsAtOnce() throws Exception {
        activity = Start.launch();
        // The failed answer is delivered on idle and attaches nothing. With the network back,
        // loadBanner requests again before any idle.
        network(false);
        AppActivity.loadBanner();
        idle();
        assertEquals(0, container().getChildCount());
        network(true);
        AppActivity.loadBanner();
        assertEquals(2, count(BANNER_LOAD));
        idle();
        assertEquals(1, container().getChildCount());
    }

    @Test
    @Config(instrumentedPackages = "org.cocos2dx.javascript")
    public void bannerRequestReplacedAfterTimeoutAttachesOnlyTheNewBanner() throws Exception {
        activity = Start.launch();
        AppActivity.loadBanner();
        // After 15000 ms the first request counts as timed out, so the second loadBanner sends a
        // new one, and both answers then arrive on idle.
        ShadowSystemClock.advanceBy(Duration.ofMillis(15000));
        AppActivity.loadBanner();
        idle();
        assertEquals(2, count(BANNER_LOAD));
        assertEquals(1, container().getChildCount());
        // The container holds one view, which in turn holds one ad, so the replaced request's
        // answer added nothing.
        assertEquals(1, ((ViewGroup) container().getChildAt(0)).getChildCount());
    }

    @Test
    @Config(instrumentedPackages = "org.cocos2dx.javascript")
    public void bannerRemovedOrReplacedWhileLoadingIgnoresItsLateCallbacks() throws Exception {
        activity = Start.launch();
        AppActivity.loadBanner();
        // The banner is removed before its answer arrives, and idling then delivers that answer,
        // which must attach nothing.
        AppActivity.removeBanner();
        idle();
        assertEquals(0, container().getChildCount());
        AppActivity.loadBanner();
        ShadowSystemClock.advanceBy(Duration.ofMillis(15000));
        AppActivity.loadBanner();
        network(false);
        // Runs one queued task while offline, so the earlier request's answer comes back as a
        // no-network error. The final idle must still attach only the newer banner.
        shadowOf(getMainLooper()).runOneTask();
        network(true);
        idle();
        assertEquals(1, container().getChildCount());
    }

    @Test
    public void videoWatchedToTheEndRewards() throws Exception {
        activity = Start.launch();
        AppActivity.showVideo(3);
        // VIDEO_MILLIS is the stub's play time, so idling that long fires onCompletedAd while the
        // dialog is still showing, before the close.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(NGAdController.VIDEO_MILLIS));
        closeDialog();
        // javaCallJs(index, code) echoes the caller's index. Here code 1 means a full watch, and
        // the other tests use 3 for closed early, 2 for none ready and 0 for failed to play.
        assertEquals(1, count("wwhd.javaCallJs(3,1)"));
        assertEquals(1, count("recordEvent Ad_Reward_Any_Finish"));
    }

    @Test
    public void videoClosedEarlySendsThree() throws Exception {
        activity = Start.launch();
        AppActivity.showVideo(4);
        // The video is closed before VIDEO_MILLIS passes, so onCompletedAd never fires and no
        // reward event is logged.
        closeDialog();
        assertEquals(1, count("wwhd.javaCallJs(4,3)"));
        assertEquals(0, count("Ad_Reward_Any_Finish"));
    }

    @Test
    public void noVideoReadySendsTwoAndLoads() throws Exception {
        activity = Start.launch();
        AppActivity.showVideo(1);
        // Once the first show has run no video is ready, so the second call gets code 2 and a new
        // request, making two video loads in all with the one at launch.
        AppActivity.showVideo(5);
        assertEquals(1, count("wwhd.javaCallJs(5,2)"));
        assertEquals(2, count(VIDEO_LOAD));
    }

    @Test
    public void videoFailingToPlaySendsZeroAndLoadsAgain() throws Exception {
        activity = Start.launch();
        // While offline, the stub's showAd fails at once for dialog ads, so JS hears 0 and a new
        // request follows.
        network(false);
        AppActivity.showVideo(6);
        assertEquals(1, count("wwhd.javaCallJs(6,0)"));
        assertEquals(2, count(VIDEO_LOAD));
    }

    @Test
    public void interstitialShownRecordsEventAndSendsOneOnClose() throws Exception {
        activity = Start.launch();
        // Interstitials go through the underscored calls. Showing one logs Ad_Is_Show, and closing
        // it sends 1 and requests the next one.
        AppActivity.showVideo_(3);
        assertEquals(1, count("recordEvent Ad_Is_Show"));
        closeDialog();
        assertEquals(1, count("wwhd.javaCallJs(3,1)"));
        assertEquals(2, count(INSERT_LOAD));
    }

    @Test
    public void noInterstitialReadySendsTwoAndLoads() throws Exception {
        activity = Start.launch();
        AppActivity.showVideo_(1);
        AppActivity.showVideo_(4);
        assertEquals(1, count("wwhd.javaCallJs(4,2)"));
        assertEquals(2, count(INSERT_LOAD));
    }

    @Test
    public void interstitialFailingToPlaySendsZeroAndLoadsAgain() throws Exception {
        activity = Start.launch();
        network(false);
        AppActivity.showVideo_(5);
        assertEquals(1, count("wwhd.javaCallJs(5,0)"));
        assertEquals(2, count(INSERT_LOAD));
    }

    @Test
    public void musicPausesWhileVideoShowsAndResumesOnClose() throws Exception {
        activity = Start.launch();
        AppActivity.showVideo(2);
        closeDialog();
        // Music must pause when the video shows and resume on close, once each and in that order.
        assertEquals(List.of("cc.audioEngine.pauseMusic();", "cc.audioEngine.resumeMusic();"), logs("cc.audioEngine"));
    }
}
