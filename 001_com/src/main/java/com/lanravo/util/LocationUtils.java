/*
 * Wraps LocationManager to request single location fixes and to report the newest last-known fix
 * as "latitude,longitude,UTC time". The constructor fires a request at once. getLocation scans
 * every provider's last known fix and, when there is none, fires another request and returns null.
 * Every request uses one static background HandlerThread that is created on first use.
 * isLocationManagerEnabled combines the provider flags with the system location mode.
 */
package com.lanravo.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationUtils {

    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static {
        // The GMT zone makes the literal 'Z' in the pattern match the printed time.
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private Context context;
    private LocationManager locationManager;

    private static Handler sHandler;

    public LocationUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        startLocationUpdates(null);
    }

    /**
     * Every call asks for one fix on a shared background looper. The callback runs at most once,
     * from the listener or from the timer after 1 second, whichever comes first.
     */
    public void startLocationUpdates(final Runnable onReceiveLocation) {
        // The thread is created on the first call and its looper is reused by every later call,
        // including requests made by other instances.
        if(sHandler == null) {
            HandlerThread thread = new HandlerThread("com.lanravo.sdk.location");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }

        // A shared flag lets both anonymous classes agree that only the first of them calls back.
        final AtomicBoolean didCancel = new AtomicBoolean(false);

        LocationListener ll = new LocationListener() {
            public void onLocationChanged(Location location) {
                String date = ISO_DATE_FORMAT.format(new Date(location.getTime()));
                Timber.i("Received Location: %s", String.format("%f6,%f6,%s", location.getLatitude(), location.getLongitude(), date));
                if (onReceiveLocation != null && didCancel.compareAndSet(false, true)) {
                    onReceiveLocation.run();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        Criteria criteria = new Criteria();

        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);

        Timber.i("Request single location update");

        // The listener runs on the background looper, not on the caller's thread.
        locationManager.requestSingleUpdate(criteria, ll, sHandler.getLooper());

        // Each call creates a new Timer, whose thread fires the fallback after 1000 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (onReceiveLocation != null && didCancel.compareAndSet(false, true)) {
                    onReceiveLocation.run();
                }
            }
        }, 1000);
    }

    public String getLocation() {
        Location bestLocation = null;
        long bestTime = 0;

        // getAllProviders also lists disabled providers. The fix with the largest getTime wins,
        // whichever provider it came from.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && location.getTime() > bestTime) {
                bestLocation = location;
                bestTime = location.getTime();
            }
        }

        if (bestLocation != null) {
            String date = ISO_DATE_FORMAT.format(new Date(bestLocation.getTime()));
            Timber.i("Fetching new location %s", String.format(Locale.US, "%f,%f,%s", bestLocation.getLatitude(), bestLocation.getLongitude(), date));

            // Locale.US keeps '.' as the decimal separator so the commas only split fields. %f
            // prints six decimals, as in "12.500000,-3.250000,<time>".
            return String.format(Locale.US, "%f,%f,%s", bestLocation.getLatitude(), bestLocation.getLongitude(), date);
        } else {
            // This request has no callback. It only gives the providers a chance to get a fix so a
            // later call can find one.
            startLocationUpdates(null);
            return null;
        }
    }

    public boolean isLocationManagerEnabled() {
        // On an emulator the check short-circuits to true.
        if (AppUtils.isEmulator()) {
            return true;
        }
        boolean isEnabled = false;
        for (String provider : locationManager.getAllProviders()) {
            Timber.d("%s Location Enabled: %B", provider, locationManager.isProviderEnabled(provider));
            isEnabled |= locationManager.isProviderEnabled(provider);
        }

        int providersAllowed;
        try {
            providersAllowed = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            Timber.d("Providers allowed : %d", providersAllowed);
            // Any enabled provider makes isEnabled true, but a LOCATION_MODE of 0 forces it false.
            // If reading the setting throws, the provider result alone is returned.
            isEnabled &= providersAllowed != 0;
            return isEnabled;
        } catch (Exception e) {
        }
        return isEnabled;
    }
}
