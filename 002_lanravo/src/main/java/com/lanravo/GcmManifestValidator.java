/*
 * Checks at runtime that the app's installed manifest has what GCM delivery through the LANRAVO
 * SDK needs: the wake-lock permission and the package's own C2D_MESSAGE permission,
 * LanravoGCMReceiver declared for both C2DM broadcasts, and SGCMIntentService declared. validate
 * runs the permission checks first, then checkReceivers, then checkServices. The first failure
 * throws, so no later check runs. Nothing is cached between calls; each check queries
 * PackageManager again.
 */
package com.lanravo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.lanravo.android.client.LanravoGCMReceiver;
import com.lanravo.android.gcm.SGCMIntentService;

import java.util.List;

/**
 * This class validates basic checks for GCM integration into the LANRAVO SDK. If anything is
 * missing ie:
 * 
 * <p>
 * <ul>
 * <li>permissions missing from the manifest that are required
 * <li>Receivers and services needed for GCM integration.
 * </ul>
 * </p>
 * 
 * It will throw.
 * 
 */
public final class GcmManifestValidator {
  /**
   * Fully qualified name that a resolved receiver's ActivityInfo.name must equal.
   */
  private static final String receiverClassName = LanravoGCMReceiver.class.getName();

  /**
   * Fixed permissions; the package-specific C2DM permission is appended to these in validate.
   */
  private static final String[] permissions = new String[] { "android.permission.WAKE_LOCK" };

  /**
   * Service class names that must each appear among the package's declared services.
   */
  private static final String[] serviceClasses = new String[] { SGCMIntentService.class.getName() };

  /**
   * Validates the manifest that is provided and throws exceptions if it finds
   * inconsistencies.
   */
  public static void validate(Context context) {
    // Package name and PackageManager are taken from the application context, so the check applies
    // to the whole installed app.
    Context appContext = context.getApplicationContext();
    // Built from the package name, e.g. "com.example.app" gives
    // "com.example.app.permission.C2D_MESSAGE".
    String thisAppsC2dmPermission = appContext.getPackageName() + ".permission.C2D_MESSAGE";

    // One slot longer than permissions, so the result is WAKE_LOCK followed by the C2DM
    // permission, checked in that order.
    String[] everyPermission = new String[permissions.length + 1];
    System.arraycopy(permissions, 0, everyPermission, 0, permissions.length);
    everyPermission[permissions.length] = thisAppsC2dmPermission;

    for (String permission : everyPermission) {
      int hasPermission =
          appContext.getPackageManager().checkPermission(permission, appContext.getPackageName());
      // Unlike the other checks, a missing permission surfaces as IllegalArgumentException, not
      // IllegalStateException.
      if (PackageManager.PERMISSION_GRANTED != hasPermission) {
        throw new IllegalArgumentException("[PERMISSION] Missing " + permission);
      }
    }

    checkReceivers(appContext);
    checkServices(appContext);

  }

  private static void checkReceivers(Context context) {
    {
      // The intent is limited to this package and carries the package name as a category, so only
      // receivers whose filter lists that category resolve.
      Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
      intent.setPackage(context.getPackageName());
      intent.addCategory(context.getPackageName());
      int flags = PackageManager.GET_INTENT_FILTERS;

      List<ResolveInfo> receivers =
          context.getPackageManager().queryBroadcastReceivers(intent, flags);

      // An empty result and a result without the right class or permission throw separately, so
      // the message tells which part is wrong.
      if (receivers.isEmpty()) {
        throw new IllegalStateException(
            "[RECEIVER] No receivers for com.google.android.c2dm.intent.RECEIVE");
      }
      boolean foundReceiverClass = false;
      for (ResolveInfo info : receivers) {
        // Passing needs both the LanravoGCMReceiver class and a receiver protected by the C2DM SEND
        // permission; either alone fails.
        if (receiverClassName.equals(info.activityInfo.name)) {
          if ("com.google.android.c2dm.permission.SEND".equals(info.activityInfo.permission)) {
            foundReceiverClass = true;
            break;
          }
        }
      }

      if (!foundReceiverClass) {
        final String errorMessage =
            "[RECEIVER] No receivers com.google.android.c2dm.intent.RECEIVE "
                + "with receiver name: " + receiverClassName;
        throw new IllegalStateException(errorMessage);
      }

    }
    {
      // Same test as the RECEIVE block, repeated for registration broadcasts; both actions must
      // resolve to the same receiver class.
      Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
      intent.setPackage(context.getPackageName());
      intent.addCategory(context.getPackageName());
      int flags = PackageManager.GET_INTENT_FILTERS;

      List<ResolveInfo> receivers =
          context.getPackageManager().queryBroadcastReceivers(intent, flags);

      if (receivers.isEmpty()) {
        throw new IllegalStateException(
            "[RECEIVER] No receivers for com.google.android.c2dm.intent.REGISTRATION");
      }
      boolean foundReceiverClass = false;
      for (ResolveInfo info : receivers) {
        if (receiverClassName.equals(info.activityInfo.name)) {
          if ("com.google.android.c2dm.permission.SEND".equals(info.activityInfo.permission)) {
            foundReceiverClass = true;
            break;
          }
        }
      }

      if (!foundReceiverClass) {
        final String errorMessage =
            "[RECEIVER] No receiver for com.google.android.c2dm.intent.REGISTRATION "
                + "with receiver name: " + receiverClassName
                + ". Could be missing category.";
        throw new IllegalStateException(errorMessage);
      }
    }
  }

  /**
   * Matches each required class name against ServiceInfo.name of every service the package
   * declares.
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
