// Stand-in for the NGA ad SDK (see NGAdListener).
package cn.sirius.nga.properties;

public interface NGABannerListener extends NGAdListener {
}
