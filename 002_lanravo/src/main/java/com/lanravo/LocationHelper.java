/*
 * Finds one location fix for a pending network task, adds it as a "Lanravo-Location" header and
 * then runs the task. requestLocation reports failure at once when no non-passive provider is
 * enabled, and on an emulator it posts a fixed location. Otherwise it starts a 20-second timeout,
 * keeps the best last-known fix from all providers, and posts that fix if it is fresh enough; if
 * not, it registers oneShotListener with every enabled provider. postLocation and timeoutTask each
 * consume the callback and set it to null, so the later of the two finds nothing to report. All
 * three listeners update the shared lastLocation and fixAgeMs fields, and onComplete unregisters
 * the passive and network listeners.
 */
package com.lanravo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.List;

public final class LocationHelper implements LanravoContext.Callback {
  /**
   * Links a queued network task to the location outcome: a fix lets the task run, and a failure
   * reports an error code and removes the task from the manager's pending requests.
   */
  public static class LocationCallback {
    public final NetworkTasks task;
    public final NetworkTasks.NetworkCallback errorReporter;
    public final NetworkTaskManager taskManager;

    public LocationCallback(NetworkTaskManager aTaskManager, NetworkTasks aTask,
        NetworkTasks.NetworkCallback error) {
      taskManager = aTaskManager;
      task = aTask;
      errorReporter = error;
    }

    public void sendLocation(Location location) {

      // The header value is "latitude,longitude" from the location's double values.
      task.addHeader("Lanravo-Location", location.getLatitude() + "," + location.getLongitude());
      // The header is added before the cancel check, but a cancelled task is never executed.
      if (task.isCancelRequested()) {
        return;
      }

      task.execute();
    }

    /**
     * Code 2031 means providers exist but no fix arrived; used by timeoutTask.
     */
    public void onLocationUnavailable() {
      errorReporter.onFailure(2031,
          "LANRAVO could not determine your location.");
      NetworkTaskManager.getPendingRequests(taskManager).remove(task);
    }

    /**
     * Code 2030 means no usable provider is enabled; used by requestLocation.
     */
    public void onLocationRequired() {
      errorReporter.onFailure(2030,
          "Location is required");
      NetworkTaskManager.getPendingRequests(taskManager).remove(task);
    }

  }

  public Context context;
  public LocationManager locationManager;
  public Handler handler;
  LocationCallback callback;

  /**
   * Best fix seen so far, from cache or any listener; compared with new fixes through
   * isBetterLocation.
   */
  Location lastLocation;
  /**
   * Starts at Long.MAX_VALUE, so isFreshEnough rejects every fix until a listener has recorded a
   * real age.
   */
  long fixAgeMs = Long.MAX_VALUE;

  /**
   * True from arming the timeout until postLocation or timeoutTask clears it; timeoutTask does
   * nothing once it is false.
   */
  public boolean awaitingFix;
  public boolean oneShotPending;

  // Gives up on the pending request when no usable fix arrived in time.
  public Runnable timeoutTask = new Runnable() {

    @Override
    public void run() {
      LocationHelper helper = LocationHelper.this;
      // postLocation clears awaitingFix and cancels this runnable, so a fix already posted is not
      // followed by a failure report.
      if (helper.awaitingFix) {
        helper.awaitingFix = false;
        helper.oneShotPending = false;
        helper.locationManager.removeUpdates(helper.oneShotListener);
        if (LocationHelper.this.callback != null) {
          LocationHelper.this.callback.onLocationUnavailable();
          LocationHelper.this.callback = null;
        }
      }
    }
  };

  /**
   * The Handler is bound to the calling thread's Looper, so timeoutTask runs on that thread.
   */
  public LocationHelper(final Context context1) {
    context = context1;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    handler = new Handler();
  }

  public final void requestLocation(LocationCallback locationCallback) {
    // The callback is stored before any early return, so postLocation can reach it on the emulator
    // path.
    callback = locationCallback;
    boolean locationEnabled = false;
    // The passive provider alone does not count as enabled, because it only repeats fixes that
    // other providers obtain.
    for (String provider : locationManager.getAllProviders()) {
      if (locationManager.isProviderEnabled(provider) && !LocationManager.PASSIVE_PROVIDER
          .equals(provider)) {
        locationEnabled = true;
        break;
      }
    }
    // With a null callback and no providers the method does not return here and carries on to
    // request updates.
    if (!locationEnabled && locationCallback != null) {
      locationCallback.onLocationRequired();
      return;
    }

    if (Analytics.isEmulator()) {
      postLocation(Analytics.getEmulatorLocation());
      return;
    }

    awaitingFix = true;
    // Gives the providers 20000 ms to produce a fix before timeoutTask reports the location as
    // unavailable.
    handler.postDelayed(timeoutTask, 20000L);

    for (String provider : locationManager.getAllProviders()) {
      Location location = locationManager.getLastKnownLocation(provider);
      if (location != null) {
        if (isBetterLocation(location, lastLocation)) {
          lastLocation = location;
        }
      }
    }
    // Because fixAgeMs begins at Long.MAX_VALUE, a cached fix can only pass here after a listener
    // has received a fix.
    if (isFreshEnough(lastLocation)) {
      Analytics.logDebug("LANRAVO", "Posting location from cache.");

      postLocation(lastLocation);
      return;
    }

    Analytics.logDebug("LANRAVO",
        "No locations from cache. Requesting one shot from all available listeners.");
    oneShotPending = true;
    // Unlike the first loop, this one includes the passive provider when it is enabled.
    for (String provider : locationManager.getAllProviders()) {
      if (!locationManager.isProviderEnabled(provider)) {
        continue;
      }
      Analytics.logDebug("LANRAVO", "Requesting location from " + provider);
      // A minimum time and distance of zero request every update; the listener removes itself once
      // it accepts a better fix.
      locationManager.requestLocationUpdates(provider, 0, 0, oneShotListener);
    }
  }

  @Override
  public final void onComplete() {
    stopNetworkUpdates();
    // Passive updates are removed only on FROYO (API 8) and later, where the passive provider
    // exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      Analytics.logDebug("LANRAVO", "Stopped listening to passive location updates.");
      locationManager.removeUpdates(passiveListener);
    }
  }

  public final void stopNetworkUpdates() {
    // The network listener is removed only while the network provider is enabled.
    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      Analytics.logDebug("LANRAVO", "Stopped listening to network location updates.");
      locationManager.removeUpdates(networkListener);
    }
  }

  public LocationListener passiveListener = new LocationListener() {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {
      // Only improving fixes are kept; each records its age at arrival in fixAgeMs and is saved to
      // preferences as "lat,lon".
      if (isBetterLocation(location, lastLocation)) {
        fixAgeMs = System.currentTimeMillis() - location.getTime();
        lastLocation = location;
        if (location != null) {
          LanravoPreferences.getInstance(context).putString("LAST_KNOWN_LOCATION",
              location.getLatitude() + "," + location.getLongitude());
        }
        Analytics.logDebug("LANRAVO", lastLocation.toString());
      }
    }
  };

  public LocationListener networkListener = new LocationListener() {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {
      if (isBetterLocation(location, lastLocation)) {
        fixAgeMs = System.currentTimeMillis() - location.getTime();
        lastLocation = location;
        if (location != null) {
          LanravoPreferences.getInstance(context).putString("LAST_KNOWN_LOCATION",
              location.getLatitude() + "," + location.getLongitude());
        }
        Analytics.logDebug("LANRAVO", lastLocation.toString());
      }
    }
  };

  public LocationListener oneShotListener = new LocationListener() {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {

      // Unlike the other listeners, this one unregisters itself as soon as it accepts a better
      // fix.
      if (isBetterLocation(location, lastLocation)) {
        fixAgeMs = System.currentTimeMillis() - location.getTime();
        lastLocation = location;
        if (location != null) {
          LanravoPreferences.getInstance(context).putString("LAST_KNOWN_LOCATION",
              location.getLatitude() + "," + location.getLongitude());
        }
        locationManager.removeUpdates(oneShotListener);
        Analytics.logDebug("LANRAVO", lastLocation.toString());
      }

      // Posting is tested even when this fix was rejected, so a stored lastLocation that is now
      // fresh enough can still be delivered.
      if (LocationHelper.this.callback != null && isFreshEnough(lastLocation)) {
        postLocation(lastLocation);
      }
    }
  };

  // Compares a new fix against the current best one by age and accuracy.
  static boolean isBetterLocation(Location location, Location currentBestLocation) {
    if (currentBestLocation == null) {
      return true;
    }

    // Example: a new fix 30 s newer with accuracy 50 m against a best of 20 m gives accuracyDelta
    // 30, which is less accurate but not by more than 200, so with isNewer it is better.
    boolean isSignificantlyNewer;
    long timeDelta = location.getTime() - currentBestLocation.getTime();
    // A fix over two minutes newer wins whatever its accuracy, and one over two minutes older
    // always loses.
    isSignificantlyNewer = timeDelta > 120000L;
    final boolean isSignificantlyOlder = timeDelta < -120000L;
    final boolean isNewer = timeDelta > 0;

    if (isSignificantlyNewer) {
      return true;
    } else if (isSignificantlyOlder) {
      return false;
    }

    // The float difference is truncated to int, so a gain of less than one metre, such as 0.5,
    // counts as equal accuracy.
    final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
    final boolean isLessAccurate = accuracyDelta > 0;
    final boolean isMoreAccurate = accuracyDelta < 0;
    final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    // Within the two-minute window an older fix still wins when it is strictly more accurate.
    if (isMoreAccurate) {
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    } else if (isNewer && !isSignificantlyLessAccurate) {
      return true;
    }
    return false;
  }

  /**
   * Synchronized because it can be called from requestLocation, oneShotListener and the emulator
   * path.
   */
  synchronized void postLocation(Location location) {
    awaitingFix = false;
    handler.removeCallbacks(timeoutTask);
    if (callback != null) {
      Analytics.logDebug("LANRAVO", "Posting location with " + location.toString());

      callback.sendLocation(location);
      // Clearing callback makes later fixes and the timeout skip reporting for this request.
      callback = null;
      oneShotPending = false;
      locationManager.removeUpdates(oneShotListener);
    }
  }

  // A fix is usable when it is accurate enough and its age matches the latest received fix.
  boolean isFreshEnough(Location location) {
    if (location == null) {
      return false;
    }

    // Accuracy is a radius in metres, so 1600 or less passes; larger radii are rejected.
    boolean aboveNetworkAccuracy = location.getAccuracy() <= 1600.0F;
    // Compares this fix's current age with fixAgeMs. Example: fixAgeMs 5000 and a current age of
    // 65000 give a difference of 60000, which passes; a difference over 120000 fails.
    final boolean sameAsLatestFix = Math
        .abs((System.currentTimeMillis() - location.getTime()) - fixAgeMs) <= 120000L;

    return aboveNetworkAccuracy && sameAsLatestFix;
  }

}
