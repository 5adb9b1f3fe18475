/*
 * Static helpers for startup checks and small UI tasks. checkEnvironment and checkAppCodeVersion
 * compare values stored in preferences with current ones and clear the "lanravo.db" database when
 * they differ. checkVariables collects readable error messages for missing or inconsistent
 * integration settings. isEmulator caches a one-time emulator guess in static fields, and
 * createRoundCornerBitmap wraps a bitmap in a rounded drawable.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiTransactions;
import com.lanravo.db.LanravoDBHelper;

import java.util.ArrayList;

public class AppUtils {

    /**
     * Together with isEmulatorResult, this forms a process-wide cache that is filled on the first
     * isEmulator call.
     */
    static boolean hasCheckedEmulator = false;
    static boolean isEmulatorResult;

    /**
     * Checks for multiple environments being used on consecutive running of the app and clears the DB if used
     * @param activity The current activity
     */
    public static void checkEnvironment(Activity activity) {
        String lastKnownServerUrl;
        String lastKnownGameId;
        LanravoPreferences pref = LanravoPreferences.instance(activity);
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(activity);
        lastKnownServerUrl = pref.getLastKnownServerUrl();
        lastKnownGameId = pref.getLastKnownGameId();
        // Both API singletons reload their server URL before the comparison, whatever its outcome.
        ApiTransactions.getInstance(activity).refreshServerUrl(activity);
        ApiClient.getInstance(activity).refreshServerUrl(activity);
		// A null stored value never triggers the reset. Only a stored URL or game id that differs,
		// ignoring case, from the current one does. For example, if the stored URL differs but the
		// game id matches, preferences and the database are both cleared.
		if ((lastKnownServerUrl != null && !lastKnownServerUrl.equalsIgnoreCase(pref.getServerUrl()))
                || (lastKnownGameId != null && !lastKnownGameId.equalsIgnoreCase(pref.getGameId())))
        {
            // environment switched, clear the prefs and the game DB
			pref.clearPrefs();
			// If the database file does not exist yet, there is nothing to clear and
			// LanravoDBHelper is not touched.
			if(activity.getDatabasePath("lanravo.db").exists()){
				LanravoDBHelper.getInstance(activity).clearDB();	
			}			
        }
    }

    /**
     * Returns an empty list when every check passes or when checks are disabled. Each entry is a
     * localized message, and some have the offending value appended.
     */
    public static ArrayList<String> checkVariables(Activity activity) {
        LanravoPreferences pref = LanravoPreferences.instance(activity);
        ArrayList<String> listOfErrors = new ArrayList<String>();
        // if skipping checks, don't do any of them
		if (pref.checksDisabled()) {
			return listOfErrors;
		}
        checkBlank(pref.getManifestGameId(), activity, R.string.skz_integration_game_id, listOfErrors);
        checkBlank(pref.getOrientation(), activity, R.string.skz_integration_orientation, listOfErrors);
        // Unity builds skip the game activity name check.
        if (!pref.isUnity()) {
            checkBlank(pref.getGameActivityClassName(), activity, R.string.skz_integration_game_activity, listOfErrors);
        }
        if (pref.getProductionValue() == null) {
            listOfErrors.add(activity.getString(R.string.skz_integration_production));
        }
        if (pref.isExitAllowed() == null) {
            listOfErrors.add(activity.getString(R.string.skz_integration_allow_exit));
        }
        // If the package lookup fails, targetSdkVersion stays 0. Both the not-found message and
        // the "not 22" message are then added, the second one ending in 0.
        int targetSdkVersion = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            listOfErrors.add(activity.getString(R.string.skz_integration_sdk_not_found));
        }
        // Any target SDK other than exactly 22 is reported; for example, 23 adds the message
        // followed by "23".
        if (targetSdkVersion != 22) {
            listOfErrors.add(activity.getString(R.string.skz_integration_sdk_not_22) + targetSdkVersion);
        }
        if (pref.getGameActivityClassName() != null && !"".equals(pref.getGameActivityClassName())) {
            String activityClassName = GameUtils.modifyPackage(pref.getGameActivityPackageName(), pref.getGameActivityClassName());
            try {
                // Class.forName only tests that the class can be loaded; the loaded class is
                // discarded.
                Class<?> activityClass = Class.forName(GameUtils.modifyPackage(pref.getGameActivityPackageName(), pref.getGameActivityClassName()));
            } catch (ClassNotFoundException e) {
                listOfErrors.add(activity.getString(R.string.skz_integration_game_activity_not_found) + " " + activityClassName);
            }
        }
        if (pref.getExitActivityClassName() != null && !"".equals(pref.getExitActivityClassName())) {
            try {
                // The exit activity name is resolved against the game activity's package name.
                Class<?> activityClass = Class.forName(GameUtils.modifyPackage(pref.getGameActivityPackageName(), pref.getExitActivityClassName()));
            } catch (ClassNotFoundException e) {
                listOfErrors.add(activity.getString(R.string.skz_integration_exit_activity_not_found));
            }
        }
        return listOfErrors;
    }

    /**
     * Checks whether the device is an emulator.
     * @return True if an emulator, false otherwise.
     */
    public static boolean isEmulator() {
        // Try to cache the result, so we don't do this multiple times.
        if (hasCheckedEmulator) {
            return isEmulatorResult;
        }
        // The flag is set before detection, so every later call returns the cached
        // isEmulatorResult.
        hasCheckedEmulator = true;
        isEmulatorResult = false;


        // See if "Bluestacks" is listed as the renderer.
        String glRender = GLES20.glGetString(GLES20.GL_RENDERER);
        // A "generic" fingerprint wins outright. The renderer name must match "Bluestacks"
        // exactly, case included.
        if (Build.FINGERPRINT.contains("generic")) {
            isEmulatorResult = true;
        } else if (glRender != null) {
            // Set to true if bluestacks is listed as the renderer.
            isEmulatorResult = glRender.equals("Bluestacks");
        }
        return isEmulatorResult;
    }

    private static void checkBlank(String string, Activity activity, int errorMessage, ArrayList<String> listOfErrors) {
        // null fails "".equals, so the second test catches it; both empty and null count as blank.
        if ("".equals(string) || string == null) {
            listOfErrors.add(activity.getString(errorMessage));
        }
    }

    private static void createDialog(Activity activity, ArrayList<String> errors) {
    }

    /**
     * Checks for multiple versions of the app code being used on consecutive running of the app and clears the DB if used
     * @param activity The current activity
     */
    public static void checkAppCodeVersion(Activity activity) {
        String codeVersion;
        String lastKnownCodeVersion;
        LanravoPreferences pref = LanravoPreferences.instance(activity);
        codeVersion = "4.0.7.151";
        lastKnownCodeVersion = pref.getLastKnownCodeVersion();

		// A null stored version never clears anything. When the versions differ, only the database
		// is cleared here; preferences are left as they are.
		if (lastKnownCodeVersion != null && !codeVersion.equalsIgnoreCase(lastKnownCodeVersion)) {
			// version changed, clear the game DB
			if(activity.getDatabasePath("lanravo.db").exists()){
				LanravoDBHelper.getInstance(activity).clearDB();	
			}
		}
    }

    public static RoundedBitmapDrawable createRoundCornerBitmap(Activity activity, Bitmap bitmap, int pixels)
    {
        RoundedBitmapDrawable roundedBitmapDrawable = null;
        Resources res = activity.getResources();
        // A null bitmap gives a null result instead of a drawable, so callers must check for it.
        if (bitmap != null) {
            roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(res, bitmap);
            roundedBitmapDrawable.setCornerRadius(pixels);
        }
        return roundedBitmapDrawable;
    }

}
