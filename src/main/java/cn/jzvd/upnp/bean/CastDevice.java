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

    /** The name, as the device list shows it. */
    @Override
    public String toString() {
        return name;
    }
}
