// Stand-in for Baidu's location client (a device and a server): no position unless this machine sets the system
// properties location.province and location.city; then start() reports them once to each listener on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
    }

    /** The settings change nothing here (see LocationClientOption). */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        String province = System.getProperty("location.province");
        String city = System.getProperty("location.city");
        if (province == null || city == null) {
            return;
        }
        final BDLocation location = new BDLocation(province, city);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
