/*
 * Takes a one-time snapshot of device state and hands it to React Native as a map. The private
 * constructor reads the stored device UUID, whether the active network is connected Wi-Fi, a root
 * check and which location providers are enabled. getDevice builds a new snapshot on each call,
 * and getMap copies the fields into keys equal to the field names. The static
 * getNetworkConnectionState needs no instance.
 */
package com.lanravo.model;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.util.RootUtil;
import com.lanravo.util.LanravoPreferences;

import java.util.List;

public class Device
{
    //~: Fields

    public final String id;
    public final boolean wifi;
    public final boolean rooted;
    public final boolean gps;
    public final boolean network_location;
    /**
     * This field is initialized to a constant, so getMap reports true whatever the device settings
     * are; the constructor never checks it.
     */
    public final boolean location_services = true;
    /**
     * This is likewise a constant: getMap reports false, and no mock-location check is made.
     */
    public final boolean mock_location = false;

    //===========================================================================================================
    //~: Constructors

    private Device(Context aCtx)
    {
        id = LanravoPreferences.instance(aCtx).getDeviceUUID();

        ConnectivityManager connMgr = (ConnectivityManager) aCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = connMgr.getActiveNetworkInfo();
        // False when there is no active network, when it is not connected, or when its type is not
        // Wi-Fi, e.g. a connected mobile network.
        wifi = (activeNet != null && activeNet.isConnected() && activeNet.getType() == ConnectivityManager.TYPE_WIFI);

        rooted = RootUtil.isDeviceRooted(aCtx);

        LocationManager locationManager = (LocationManager) aCtx.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so the flags say whether each provider
        // is switched on, not whether it has a fix.
        List<String> providers = locationManager.getProviders(true);
        boolean gpsLoc = false;
        boolean netLoc = false;
        for (String provider : providers)
        {
            if (LocationManager.GPS_PROVIDER.equals(provider))
            {
                gpsLoc = true;
            }
            if (LocationManager.NETWORK_PROVIDER.equals(provider))
            {
                netLoc = true;
            }
        }
        // The loop sets locals because a final field may be assigned only once.
        gps = gpsLoc;
        network_location = netLoc;
    }

    public static Device getDevice(Context aCtx)
    {
        return new Device(aCtx);
    }

    public WritableNativeMap getMap()
    {
        WritableNativeMap deviceInfo = new WritableNativeMap();

        // Get device ID
        deviceInfo.putString("id", id);

        // Check for WiFi
        deviceInfo.putBoolean("wifi", wifi);

        // Check for root access
        deviceInfo.putBoolean("rooted", rooted);

        // Check for GPS
        deviceInfo.putBoolean("gps", gps);

        // Check for network location
        deviceInfo.putBoolean("network_location", network_location);

        deviceInfo.putBoolean("location_services", this.location_services);

        // GPS spoofing.
        deviceInfo.putBoolean("mock_location", this.mock_location);

        return deviceInfo;
    }

    public static boolean getNetworkConnectionState( Context context ) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        final NetworkInfo activeNet = connMgr.getActiveNetworkInfo();
        // True for any connected active network, Wi-Fi or mobile; no active network gives false.
        return activeNet != null && activeNet.isConnected() && activeNet.isConnected();
    }
}
