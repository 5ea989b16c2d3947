// Stand-in for the NGA ad SDK: a rewarded video's listener is also told when it was watched.
package cn.sirius.nga.properties;

public interface NGAVideoListener extends NGAdListener {
    void onCompletedAd();
}
