/*
 * Checks at runtime that the app's manifest holds the meta-data, permissions, broadcast receiver
 * and service the LANRAVO SDK needs. validate checks three meta-data keys, each in its own block
 * that reads ApplicationInfo again, and then calls checkPermissions, checkReceivers and
 * checkServices in that order. Every failure throws IllegalStateException with a bracketed tag
 * naming the area, and the first failure stops all later checks.
 */
package com.lanravo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

public final class ManifestValidator {

  /**
   * Actions that at least one receiver in the app's own package must handle.
   */
  private static final String[] receiverActions =
      new String[] { "com.lanravo.android.client.startGame" };

  /**
   * All six permissions must be granted to the app's package.
   */
  private static final String[] permissions = new String[] { "android.permission.INTERNET",
      "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_COARSE_LOCATION",
      "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_CONTACTS",
      "android.permission.VIBRATE" };

  private static final String[] serviceClasses =
      new String[] { "com.lanravo.android.core.LanravoClientService" };

  public static void validate(Context context) {
    Context appContext = context.getApplicationContext();
    try {
      ApplicationInfo ai =
          appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
              PackageManager.GET_META_DATA);
      Bundle metaData = ai.metaData;
      // Only the first block tests for missing meta-data, so the later blocks run only if it was
      // present here.
      if (metaData == null) {
        throw new IllegalStateException("[META-DATA] Tags missing from Android Manifest");
      }
      String value = metaData.getString("com.lanravo.ENVIRONMENT");
      try {
        // Locale.US keeps upper-casing the same on every device locale; a value such as "abc" must
        // match a constant named "ABC".
        LanravoConfig.Environment.valueOf(value.toUpperCase(Locale.US));
      } catch (Exception e) {
        throw new IllegalStateException("[META-DATA] " + value + " is not a valid environment.");
      }
    } catch (PackageManager.NameNotFoundException e) {
    }

    try {
      ApplicationInfo ai =
          appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
              PackageManager.GET_META_DATA);
      Bundle metaData = ai.metaData;
      String value = metaData.getString("com.lanravo.GAME_ACTIVITY_CLASS");
      try {
        // The value must be a fully qualified class name loadable by this class's loader; a
        // missing key also ends in the catch.
        Class.forName(value);
      } catch (Exception e) {
        throw new IllegalStateException("[META-DATA] " + value
            + " was not found for com.lanravo.GAME_ACTIVITY_CLASS" + ".");
      }
    } catch (PackageManager.NameNotFoundException e) {
    }

    try {
      ApplicationInfo ai =
          appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
              PackageManager.GET_META_DATA);
      Bundle metaData = ai.metaData;
      String apiKey = metaData.getString("com.lanravo.LOCALYTICS_API_KEY");
      // Both a missing key and an empty string fail.
      if (apiKey == null || apiKey.length() == 0) {
        throw new IllegalStateException("[META-DATA] Localytics API key was not specified. "
            + "Specify with name: com.lanravo.LOCALYTICS_API_KEY");
      }
    } catch (PackageManager.NameNotFoundException e) {
    }

    checkPermissions(appContext);
    checkReceivers(appContext);
    checkServices(appContext);
  }

  private static void checkPermissions(Context context) {
    for (String permission : permissions) {
      int hasPermission =
          context.getPackageManager().checkPermission(permission, context.getPackageName());
      if (PackageManager.PERMISSION_GRANTED != hasPermission) {
        throw new IllegalStateException("[PERMISSION] Missing " + permission);
      }
    }
  }

  private static void checkReceivers(Context context) {
    // Only checks that some receiver in the package matches each action; the receiver's class,
    // category and permission are not checked.
    for (String action : receiverActions) {
      Intent intent = new Intent(action);
      intent.setPackage(context.getPackageName());
      int flags = PackageManager.GET_INTENT_FILTERS;

      List<ResolveInfo> receivers =
          context.getPackageManager().queryBroadcastReceivers(intent, flags);
      if (receivers.isEmpty()) {
        throw new IllegalStateException("[RECEIVER] No receivers for action " + action + ".");
      }
    }
  }

  /**
   * A service counts as registered only when a declared ServiceInfo.name equals the required fully
   * qualified name.
   */
  private static void checkServices(Context context) {
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(),
              PackageManager.GET_SERVICES);
      ServiceInfo[] services = packageInfo.services;
      for (String className : serviceClasses) {
        boolean found = false;
        for (ServiceInfo service : services) {
          if (className.equals(service.name)) {
            found = true;
            break;
          }
        }

        if (!found) {
          final String errorMessage = "[SERVICE] " + className + " service was not registered.";
          throw new IllegalStateException(errorMessage);

        }
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
  }

}
