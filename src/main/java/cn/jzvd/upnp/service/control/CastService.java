/*
 * Keeps the one device chosen for casting in a process-wide instance, and CastManager.connect
 * reads it at call time. It is null until selectDevice runs, and selecting null clears it.
 */
package cn.jzvd.upnp.service.control;

import cn.jzvd.upnp.bean.CastDevice;

public class CastService {
    private static final CastService INSTANCE = new CastService();
    private CastDevice device;

    public static CastService getInstance() {
        return INSTANCE;
    }

    public void selectDevice(CastDevice device) {
        this.device = device;
    }

    public CastDevice getDevice() {
        return device;
    }
}
