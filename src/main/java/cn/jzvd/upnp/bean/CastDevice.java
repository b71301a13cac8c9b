/*
 * toString returns the name, so adapters that show items with String.valueOf display the device
 * name; either field may be null.
 */
package cn.jzvd.upnp.bean;

/** A renderer: its name and its AVTransport control URL. */
public class CastDevice {
    private final String name, url;

    public CastDevice(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return name;
    }
}
