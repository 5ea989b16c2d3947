// Stand-in for the NGA ad SDK: what an ad request names.
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAdProperties {
    public final Activity activity;
    public final String posId;
    public final ViewGroup container;
    public NGAdListener listener;

    NGAdProperties(Activity activity, String appId, String posId, ViewGroup container) {
        this.activity = activity;
        this.posId = posId;
        this.container = container;
    }

    public void setListener(NGAdListener listener) {
        this.listener = listener;
    }
}
