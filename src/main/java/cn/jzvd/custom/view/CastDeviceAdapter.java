/*
 * Lists cast devices as text rows through TextListAdapter. Each row shows CastDevice.toString,
 * which is the device name, and an itemWidth of 0 keeps the layout's own width.
 */
package cn.jzvd.custom.view;

import android.content.Context;

import java.util.List;

import cn.jzvd.upnp.bean.CastDevice;

public class CastDeviceAdapter extends TextListAdapter {
    public interface CastSelectListener extends SelectListener {
    }

    public CastDeviceAdapter(Context context, List<CastDevice> devices, int selectedIndex) {
        super(context, devices, selectedIndex, 0);
    }
}
