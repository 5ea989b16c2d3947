/*
 * Connects a Cocos2d-x JavaScript game to the NGA ad SDK for a bottom banner, a rewarded video and
 * an interstitial ("insert") ad. initAd builds the hidden banner container and starts the SDK,
 * whose success callback preloads both full-screen ad kinds; loadBannerAd reads mBannerContainer,
 * which only initAd creates, so initAd must run first. Each full-screen kind keeps a ready
 * controller, a loading flag that a Timer task clears, and a pending script callback index. The
 * show methods either play the cached ad or start a load and report state 2. Results go back to
 * script as javaCallJs(index, state) on the GL thread, and ctrlBgm pauses or resumes music around
 * each ad.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGABannerListener;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdClass {
    /**
     * Activity used for UI-thread posting, SDK calls and, cast to AppActivity, for recordEvent.
     */
    private Activity instance;
    /**
     * Parent view that initAd adds the banner container to.
     */
    private FrameLayout mFrameLayout;
    private static final String TAG = "AdClass";
    /**
     * Script callback index for the pending rewarded video; -1 means none, so onVideoCallback
     * sends nothing.
     */
    private int nVideoCallIndex = -1;
    private boolean bVideoLoad = false;
    private boolean bPlayOnLoad = false;
    /**
     * Callback index for the interstitial, handled by onVideoCallback_ the same way.
     */
    private int nVideoCallIndex_ = -1;
    private boolean bVideoLoad_ = false;
    private boolean bPlayOnLoad_ = false;
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    /**
     * View handed to the SDK as the banner host; null when no request owns it.
     */
    private RelativeLayout bannerAd = null;
    private FrameLayout mBannerContainer = null;

    private final String IDApp = "YOUR_APP_ID";
    private final String KeyApp = "";
    private final String IDBanner = "YOUR_BANNER_ID";
    private final String IDVideo = "YOUR_VIDEO_ID";
    private final String IDFull = "YOUR_INSERT_ID";

    /**
     * Loaded rewarded video ready to play; null until onReadyAd, and cleared again in onShowAd so
     * each loaded ad plays once.
     */
    NGAVideoController rewardVideoAd;
    /**
     * Volatile because the Timer thread writes it while callbacks and show calls read it.
     */
    volatile boolean bVideoLoading = false;
    /**
     * One Timer thread runs both load timeouts.
     */
    Timer taskTimer = new Timer();
    TimerTask videoTimeout;

    /**
     * Real display size in pixels from the constructor; it sizes and places the banner.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private float screenDensity = 0;

    /**
     * Posts to the UI thread so a toast can be requested from any thread.
     */
    private void toast(final String text) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showLog(String key, String text)
    {
        Log.i(key, text);
    }

    AdClass(){}

    AdClass(Activity _instance, FrameLayout frameLayout)
    {
        instance = _instance;
        mFrameLayout = frameLayout;
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics gives the full display size, including system bar areas, so the banner's
        // top margin is counted from the true bottom edge.
        instance.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
    }

    public void testAd()
    {
    }

    /**
     * Each public load/show entry point only posts its private counterpart to the UI thread, so
     * the view and SDK work there runs on one thread.
     */
    public void loadBanner()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    public void loadVideo(final int nIndex, final boolean bPlay)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadVideoAd(nIndex, bPlay);
            }
        });
    }

    public void showVideo(final int nIndex)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVideoAd(nIndex);
            }
        });
    }

    /**
     * The underscore variants drive the interstitial instead of the rewarded video.
     */
    public void loadVideo_(final int nIndex, final boolean bPlay)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadVideoAd_(nIndex, bPlay);
            }
        });
    }

    public void showVideo_(final int nIndex)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVideoAd_(nIndex);
            }
        });
    }

    //初始化广告
    private boolean bAdInit = false;
    public void initAd(boolean bTest) {
        // bAdInit is set before the SDK answers and the fail callback is empty, so a failed init
        // is never retried by a later call.
        if(bAdInit) {
            return;
        }
        bAdInit = true;

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //初始化Banner Ad组件
                if(mBannerContainer == null) {
                    mBannerContainer = new FrameLayout(instance);
                    // Stays hidden until a banner is ready and shown.
                    mBannerContainer.setVisibility(View.INVISIBLE);
                    // Scales a 750x120 design banner to the screen width; for a 1080x2340 screen,
                    // scale is 1.44, the size is 1080x172 and topMargin is 2168, pinning it to the
                    // bottom.
                    float scale = screenWidth / 750f;
                    bannerWidth = (int)(750 * scale);
                    bannerHeight = (int)(120 * scale);
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                            bannerWidth
                            , bannerHeight);
                    flp.leftMargin = (int)(scale * 0 / 2.0f);//这样设置会在底部居中
                    flp.topMargin = screenHeight - bannerHeight;//距离底部
                    mFrameLayout.addView(mBannerContainer, flp);
                }
            }
        });

        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        Map<String, Object> initInfo = new HashMap<>();
        initInfo.put("appId", IDApp);
        ngasdk.init(instance, initInfo, new NGASDK.InitCallback() {
            @Override
            public void success() {
                // Index -1 preloads both kinds without any script callback.
                loadVideo(-1, false);
                loadVideo_(-1, false);
            }

            @Override
            public void fail(Throwable throwable) {
            }
        });
    }

    //加载Banner Ad
    private boolean bBannerLoading = false;
    private boolean bShowBanner;
    private long nBannerTs = 0;
    public void loadBannerAd(){
        bShowBanner = true;
        // A banner is already in the container (added in onReadyAd), so it is only made visible
        // again; this is the path after hideBanner.
        if(mBannerContainer.getChildCount() > 0){
            mBannerContainer.setVisibility(View.VISIBLE);
            return;
        }
        if(bannerAd != null) {
            if (!bBannerLoading) {
                return;
            }
            // A pending request younger than 15 s is left alone; e.g. a request at 0 s makes a
            // call at 10 s return, while a call at 20 s discards it and starts over.
            if((System.currentTimeMillis() - nBannerTs) < 15000) {
                return;
            }
            mBannerContainer.removeAllViews();
            bannerAd = null;
        }
        nBannerTs = System.currentTimeMillis();
        bBannerLoading = true;
        // 创建广告组件容器
        bannerAd = new RelativeLayout(instance);
        // A request that was replaced or removed while pending no longer owns bannerAd, so its
        // late callbacks are ignored.
        final RelativeLayout adView = bannerAd;

        WindowManager.LayoutParams pl = new WindowManager.LayoutParams();
        pl.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        pl.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        pl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        pl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        NGABannerProperties bp =
                new NGABannerProperties(instance, IDApp, IDBanner, bannerAd);
        bp.setListener(new NGABannerListener() {

            @Override
            public void onRequestAd()  {
            }

            @Override
            public<T extends NGAdController>  void  onReadyAd(T pAd)  {
                //广告加载完成
                showLog(TAG, "onBannerAdLoaded");
                if(bannerAd != adView) {
                    return;
                }
                bBannerLoading = false;
                // bShowBanner may have been cleared by hideBanner during the load, so the
                // container stays hidden in that case.
                mBannerContainer.setVisibility(bShowBanner ? View.VISIBLE : View.INVISIBLE);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index 0 puts the banner beneath any other children of the container.
                mBannerContainer.addView(bannerAd, 0, flp);
                pAd.showAd();
            }

            @Override
            public void onShowAd() {
                showLog(TAG, "onShowAd");
            }

            @Override
            public void onClickAd() {
            }

            @Override
            public void onCloseAd()  {
                //关闭广告
                removeBanner();
            }

            @Override
            public void onErrorAd(int i, String s) {
                //加载失败
                showLog(TAG, "onErrorAd errorCode:" + i + ", message:" + s);
                if(bannerAd != adView) {
                    return;
                }
                bBannerLoading = false;
                // Clearing bannerAd lets the next loadBannerAd request at once, without the 15 s
                // wait.
                bannerAd = null;
            }
        });
        NGASDKFactory.getNGASDK().loadAd(bp);
        showLog(TAG, "banner加载开始");
    }

    /**
     * Keeps the loaded banner view, so loadBannerAd can show it again without a new request.
     */
    public void hideBanner(){
        bShowBanner = false;
        if(mBannerContainer == null) {
            return;
        }
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void removeBanner(){
        // Set before posting, so the flag is already false when the posted work runs; removeBanner
        // also drops bannerAd, making any pending request's callbacks return early.
        bShowBanner = false;
        if(mBannerContainer == null) {
            return;
        }
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    bannerAd = null;
                }
                mBannerContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    //加载视频广告
    public void loadVideoAd(int nIndex, boolean bForce){
        // While a request is in flight, further loads are ignored. nIndex and bForce are not used
        // in this method.
        if(bVideoLoading){
            return;
        }
        // This timer is scheduled on every call that gets past the guard, even when a video is
        // already cached, and replaces the one before it. It forces bVideoLoading back to false
        // after 15 s, so a load that never calls back cannot block further loads for good.
        if(videoTimeout != null) {
            videoTimeout.cancel();
        }
        videoTimeout = new TimerTask() {
            @Override
            public void run() {
                //关闭定时器处理的任务
                bVideoLoading = false;
            }
        };
        taskTimer.schedule(videoTimeout, 15000);
        if (rewardVideoAd == null) {
            // The loading flag is set only when a request is actually sent, not when a cached
            // video exists.
            bVideoLoading = true;
            //定义广告请求回调子类，重写相应的方法
            NGAVideoProperties vp =
                    new NGAVideoProperties(instance, IDApp, IDVideo);
            vp.setListener(new NGAVideoListener() {

                @Override
                public void onRequestAd()  {}

                @Override
                public<T extends NGAdController>  void  onReadyAd(T pAd)  {
                    bVideoLoading = false;
                    rewardVideoAd = (NGAVideoController)pAd;
                }

                @Override
                public void onErrorAd(int i, String s) {
                    // Cleared before the retry below so that reload passes the bVideoLoading
                    // guard.
                    bVideoLoading = false;
                    // The error is reported to script only while a show is pending; otherwise the
                    // controller stays null, and the next showVideoAd starts a load.
                    if(nVideoCallIndex >= 0) {
                        rewardVideoAd = null;
                        ctrlBgm(1);//切换背景音乐
                        onVideoCallback(0);
                        loadVideo(-1, false);
                    }
                }

                @Override
                public void onShowAd() {
                    // Music pauses while the ad plays; dropping the controller here means the
                    // replacement is loaded from onCloseAd.
                    ctrlBgm(0);//切换背景音乐
                    bVideoFinish = false;
                    rewardVideoAd = null;
                }

                @Override
                public void onClickAd() {
                }

                @Override
                public void onCloseAd()  {
                    loadVideo(-1, false);
                    ctrlBgm(1);//切换背景音乐
                    // State 1 means the video was watched to the end (onCompletedAd ran), 3 means
                    // closed early.
                    onVideoCallback(bVideoFinish ? 1: 3);
                    if(bVideoFinish){

                    }
                }

                @Override
                public void onCompletedAd() {
                    bVideoFinish = true;
                    ((AppActivity)instance).recordEvent("Ad_Reward_Any_Finish", null);
                }
            });
            NGASDKFactory.getNGASDK().loadAd(vp);
        }
    }

    /**
     * Set by onCompletedAd and cleared by onShowAd, so it reflects only the ad just shown.
     */
    boolean bVideoFinish = false;
    /**
     * Called on the UI thread through showVideo. If nothing is ready, a load starts and state 2 is
     * sent at once, which resets nVideoCallIndex to -1. The load does not play the ad when it
     * arrives, so the script must call again.
     */
    public void showVideoAd(int nIndex){
        if(rewardVideoAd == null || bVideoLoading) {
            loadVideoAd(nIndex, true);
            showLog("视频广告", "广告加载中，请稍后播放");
            nVideoCallIndex = nIndex;
            onVideoCallback(2);
            return;
        }
        nVideoCallIndex = nIndex;
        // The index stays set until onCloseAd or onErrorAd reports the result.
        rewardVideoAd.showAd();
    }

    /**
     * Interstitial counterparts of bVideoLoading and rewardVideoAd, used the same way.
     */
    volatile boolean bFullLoading = false;
    TimerTask fullTimeout;
    NGAInsertController fullScreenVideoAd;

    public void playVideoAd(){
    }

    /**
     * For index 3 and state 1, the script is window.setTimeout(... wwhd.javaCallJs(3,1) ...,500)
     * and runs on the GL thread. The index is reset right after, so each show reports once.
     */
    private  void onVideoCallback(int nState){
        if(nVideoCallIndex < 0){
            return;
        }
        final String script = "window.setTimeout(function(){wwhd.javaCallJs(" + nVideoCallIndex + "," + nState + ");},500)";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
        nVideoCallIndex = -1;

    }

    //加载插屏广告
    public void loadVideoAd_(int nIndex, boolean bForce){
        if(bFullLoading){
            return;
        }
        // This timer works like the one for the video ad but with a 10 s timeout. It is scheduled
        // on every call that gets past the guard and replaces the one before it.
        if(fullTimeout != null) {
            fullTimeout.cancel();
        }
        fullTimeout = new TimerTask() {
            @Override
            public void run() {
                //关闭定时器处理的任务
                bFullLoading = false;
            }
        };
        taskTimer.schedule(fullTimeout, 10000);
        if (fullScreenVideoAd == null) {
            //定义广告请求回调子类，重写相应的方法
            bFullLoading = true;
            NGAInsertProperties fp =
                    new NGAInsertProperties(instance, IDApp, IDFull, null);
            fp.setListener(new NGAInsertListener() {

                @Override
                public void onRequestAd()  {}

                @Override
                public<T extends NGAdController>  void  onReadyAd(T pAd)  {
                    bFullLoading = false;
                    fullScreenVideoAd = (NGAInsertController)pAd;
                }

                @Override
                public void onErrorAd(int i, String s) {
                    bFullLoading = false;
                    // Like the rewarded video, an error reaches script only while a show is
                    // pending.
                    if(nVideoCallIndex_ >= 0) {
                        fullScreenVideoAd = null;
                        ctrlBgm(1);//切换背景音乐
                        onVideoCallback_(0);
                        loadVideo_(-1, false);
                    }
                }

                @Override
                public void onShowAd() {
                    // Dropping the controller on show means the replacement is loaded from
                    // onCloseAd.
                    fullScreenVideoAd = null;
                    ctrlBgm(0);//切换背景音乐
                    ((AppActivity)instance).recordEvent("Ad_Is_Show", null);
                }

                @Override
                public void onClickAd() {
                }

                @Override
                public void onCloseAd()  {
                    // The interstitial has no completion event, so closing always reports state 1.
                    ctrlBgm(1);//切换背景音乐
                    // Calls loadVideoAd_ directly rather than posting it through loadVideo_ as the
                    // error path does.
                    loadVideoAd_(-1, false);
                    onVideoCallback_(1);
                }
            });
            NGASDKFactory.getNGASDK().loadAd(fp);
        }
    }

    public void playVideoAd_(){
    }

    /**
     * Same flow as showVideoAd: if nothing is ready, it starts a load and reports state 2, and the
     * script must call again once the ad is loaded.
     */
    public void showVideoAd_(int nIndex){
        if(fullScreenVideoAd == null || bFullLoading) {
            loadVideoAd_(nIndex, true);
            showLog("插屏广告", "广告加载中，请稍后播放");
            nVideoCallIndex_ = nIndex;
            onVideoCallback_(2);
            return;
        }
        nVideoCallIndex_ = nIndex;
        fullScreenVideoAd.showAd();
    }

    /**
     * Same as onVideoCallback but uses the interstitial's callback index.
     */
    private  void onVideoCallback_(int nState){
        if(nVideoCallIndex_ < 0){
            return;
        }
        final String script = "window.setTimeout(function(){wwhd.javaCallJs(" + nVideoCallIndex_ + "," + nState + ");},500)";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
        nVideoCallIndex_ = -1;

    }

    /**
     * 0 pauses the game's music through the Cocos audio engine; any other value resumes it, on the
     * GL thread.
     */
    private void ctrlBgm(int nStop) {
        final String script = nStop == 0 ? "cc.audioEngine.pauseMusic();" : "cc.audioEngine.resumeMusic();";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    protected void onResume()
    {
    }

    protected void onPause()
    {
    }
}
