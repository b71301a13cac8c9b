/*
 * Checks used before casting: a device is invalid when it is null or has no URL.
 */
package cn.jzvd.upnp.util;

import cn.jzvd.upnp.bean.CastDevice;

public class CastUtils {
    public static boolean isInvalid(CastDevice device) {
        return device == null || device.getUrl() == null;
    }

    /** Null, blank or not http. */
    public static boolean isInvalid(String url) {
        // Leading spaces are ignored, and https also passes because it starts with http.
        return url == null || !url.trim().startsWith("http");
    }
}
