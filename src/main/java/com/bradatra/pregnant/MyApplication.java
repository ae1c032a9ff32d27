package com.bradatra.pregnant;

import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bradatra.pregnant.crashhandler.util;
import com.bradatra.pregnant.utils.RequestModel;
import com.bradatra.pregnant.utils.netstate.TANetworkStateReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.androidannotations.annotations.EApplication;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * The application: the session of the logged-in user, the event bus that carries every reply and
 * the request model that sends the requests.
 */
@EApplication
public class MyApplication extends Application {
    public static String common_host;
    public static String host_hyl;

    public EventBus eventBus;
    public RequestModel requestModel;

    public int actor_id;
    public int actor_type;
    public String access_token, refresh_token, phone_number, version, user_agent, child_sex, child_birthday;

    public LocationClient mLocationClient;
    /** The text view that shows the located "province-city", set by the screen that asks for it. */
    public TextView mLocationResult;

    @Override
    public void onCreate() {
        super.onCreate();
        // First of all: RequestAddress builds its URLs from the hosts when it is first loaded.
        common_host = getString(R.string.common_host);
        host_hyl = getString(R.string.host_hyl);

        eventBus = new EventBus();
        requestModel = new RequestModel(this);
        version = util.getVersionCode(this);
        user_agent = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        JPushInterface.init(this);

        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Log.d("dure", "location = " + location.getProvince() + "-" + location.getCity());
                if (mLocationResult != null && location.getCity() != null) {
                    mLocationResult.setText(location.getProvince() + "-" + location.getCity());
                    // One place is enough: later scans must not overwrite the user's own choice.
                    mLocationClient.stop();
                }
            }
        });

        TANetworkStateReceiver.registerNetworkStateReceiver(this);
    }
}
