// Stand-in for the NGA ad SDK: a loaded ad. It shows a plain ad with a close button, a banner
// inside its container and a video or an interstitial in a dialog; a video counts as watched
// once it has played for VIDEO_MILLIS.
package cn.sirius.nga.properties;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sirius.nga.NGASDK;

public class NGAdController {
    public static final long VIDEO_MILLIS = 15000;
    private final NGAdProperties properties;

    public NGAdController(NGAdProperties properties) {
        this.properties = properties;
    }

    public void showAd() {
        final NGAdListener listener = properties.listener;
        Activity activity = properties.activity;
        final Dialog dialog = properties.container == null ? new Dialog(activity) : null;
        if (dialog != null && !NGASDK.isOnline(activity)) {
            listener.onErrorAd(NGASDK.ERROR_NO_NETWORK, "no network");
            return;
        }
        LinearLayout ad = new LinearLayout(activity);
        ad.setBackgroundColor(Color.YELLOW);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.BLACK);
        ad.addView(text);
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.onCloseAd();
            }
        });
        ad.addView(close);
        if (dialog == null) {
            properties.container.addView(ad);
        } else {
            dialog.setContentView(ad);
            dialog.show();
        }
        listener.onShowAd();
        if (listener instanceof NGAVideoListener) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        ((NGAVideoListener) listener).onCompletedAd();
                    }
                }
            }, VIDEO_MILLIS);
        }
    }
}
