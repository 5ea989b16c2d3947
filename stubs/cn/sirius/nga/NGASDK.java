// Stand-in for the NGA ad SDK: no ad service is reached. It answers as the SDK does, on the main
// looper, with a plain ad for every request while the device has an active network.
package cn.sirius.nga;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.sirius.nga.properties.NGAdProperties;

import java.util.Map;

public class NGASDK {
    public static final int ERROR_NO_NETWORK = 1;

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    public void init(Activity activity, Map<String, Object> info, InitCallback callback) {
        Object appId = info.get("appId");
        if (appId instanceof String && !((String) appId).isEmpty()) {
            callback.success();
        } else {
            callback.fail(new IllegalArgumentException("appId is empty"));
        }
    }

    public void loadAd(final NGAdProperties properties) {
        Log.i("NGASDK", "loadAd " + properties.posId);
        properties.listener.onRequestAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isOnline(properties.activity)) {
                    properties.listener.onErrorAd(ERROR_NO_NETWORK, "no network");
                    return;
                }
                NGAdController controller;
                if (properties instanceof NGAVideoProperties) {
                    controller = new NGAVideoController(properties);
                } else if (properties instanceof NGAInsertProperties) {
                    controller = new NGAInsertController(properties);
                } else {
                    controller = new NGAdController(properties);
                }
                properties.listener.onReadyAd(controller);
            }
        });
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
