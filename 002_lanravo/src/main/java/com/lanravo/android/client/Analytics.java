/*
 * Gathers static helpers for a client app. It queues server requests through a NetworkTaskManager
 * and turns each reply into an Android Message for Handler.Callback receivers, builds error and
 * funds dialogs, and keeps sign-in state. login, logout and isLoggedIn share three stores: the
 * USER_AUTHED, USER_ID and REMEMBERED_AUTH_TOKEN preferences, the SESSION_AUTH_TOKEN entry in the
 * context's data map, and the LANRAVO_DATA table, which loadObject and the delete methods read and
 * write through a fresh DatabaseHelper each time. The analytics helpers read CASH_ENABLED,
 * depositMade and profilePlayed from that same map and push attributes and levels to the
 * registered tracker; logout and trackEvent call them. The remaining helpers parse JSON fields
 * with fallback defaults, gate logging by level, hash bytes, detect emulators and root, and call
 * methods by reflection.
 */
package com.lanravo.android.client;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;

import com.crittercism.app.Crittercism;
import com.lanravo.ErrorCategory;
import com.lanravo.Logging;
import com.lanravo.CurrencyFormatter;
import com.lanravo.DatabaseHelper;
import com.lanravo.HashAlgorithm;
import com.lanravo.LogLevel;
import com.lanravo.TagsRootCheck;
import com.lanravo.RootCheck;
import com.lanravo.SuBinaryRootCheck;
import com.lanravo.SuperuserRootCheck;
import com.lanravo.LanravoContext;
import com.lanravo.LanravoUser;
import com.lanravo.AnalyticsRegistry;
import com.lanravo.AnalyticsSession;
import com.lanravo.AnalyticsTracker;
import com.lanravo.NetworkTasks;
import com.lanravo.ServerResponse;
import com.lanravo.WebCacheStore;
import com.lanravo.LanravoPreferences;
import com.lanravo.PreferenceMigrator;
import com.lanravo.LanravoDialogBuilder;
import com.lanravo.StoredRecord;
import com.lanravo.android.client.ui.DepositActivity;
import com.lanravo.android.client.ui.LanravoBaseActivity;
import com.lanravo.android.core.LanravoClientService;
import com.lanravo.android.io.NetworkTaskManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ClientCallback only to receive onServiceReady, which does nothing. Every other member
 * is static and needs no instance.
 */
public class Analytics implements LanravoClientService.ClientCallback
{
    @Override
    public final void onServiceReady( LanravoContext lanravoContext, NetworkTaskManager networkTaskManager )
    {
    }

    /**
     * This method adds a new gamer account by making a network request to the server. The
     * network request is initiated by adding a new task to a NetworkTaskManager thus this method is
     * asynchronous. Success and failure responses come back via the passed in Callback objects.
     *
     * @param networkTaskManager Entry point into all web requests.
     * @param user User object used to initiate a network request.
     * @param gamerId Non-empty gamer ID as required by the server
     * @param onSuccess The callback that handles results if the request succeeded. May be null.
     * @param onError The callback that handles errors.
     * @return Result of queuing the request, or 0 if there is no user.
     */
    public static int addGamer( final NetworkTaskManager networkTaskManager,
                                final LanravoUser user, final String gamerId,
                                final Callback onSuccess, final Callback onError )
    {
        // With no user, no request is queued. onError is called at once on the calling thread with
        // what set to 401 and no obj, and 0 is returned instead of the manager's result. onError
        // is called here without a null check, so it must be non-null on this path.
        if ( user == null )
        {
            final Message response = new Message();
            response.what = 401;

            onError.handleMessage( response );

            return 0;
        }

        // Builds the request body: cmd is fixed to add, username comes from the user and gamerId
        // is passed through unchanged. The reply is routed by executeTaskWithCallbacks.
        final Map< String, Object > data = new HashMap< String, Object >();
        data.put( "cmd", "add" );
        data.put( "username", user.username );
        data.put( "gamerId", gamerId );

        return executeTaskWithCallbacks( NetworkTaskManager.RequestType.GAMERS_ADD, networkTaskManager, data, onSuccess, onError );
    }

    /**
     * Execute network task and call appropriate callback
     */
    public static int executeTaskWithCallbacks( final NetworkTaskManager.RequestType requestType,
                                                final NetworkTaskManager networkTaskManager,
                                                final Map< String, Object > data,
                                                final Callback onSuccess, final Callback onError )
    {
        // Queues the request and returns whatever sendRequest returns. The anonymous callback
        // copies both callbacks into fields and calls handleMessage on them directly, with no
        // Handler in between, so they run on whichever thread the manager reports on. Either
        // callback may be null, and then that outcome is dropped.
        return networkTaskManager.sendRequest( requestType, new NetworkTasks.NetworkCallback()
        {
            private Callback successCallback = onSuccess;
            private Callback failureCallback = onError;

            @Override
            public void onResponse( final int code, final ServerResponse sr )
            {
                final Message response = new Message();
                // A reply marked success goes to the success callback with the server result as
                // obj. Any other reply goes to the failure callback with the server message as
                // obj. In both cases what carries the status code.
                if ( sr.success )
                {
                    if ( successCallback != null )
                    {
                        response.what = code;
                        response.obj = sr.result;

                        successCallback.handleMessage( response );
                    }
                }
                else
                {
                    if ( failureCallback != null )
                    {
                        response.what = code;
                        response.obj = sr.message;

                        failureCallback.handleMessage( response );
                    }
                }
            }

            @Override
            public void onFailure( final int code, final String message )
            {
                final Message response = new Message();

                // On a transport-level failure only the failure callback is told, with the code
                // and message the manager passed.
                if ( failureCallback != null )
                {
                    response.what = code;
                    response.obj = message;

                    failureCallback.handleMessage( response );
                }
            }

            @Override
            public void onResult( final ServerResponse sr )
            {
                final Message response = new Message();

                // onResult reaches only the success callback, and only for a successful reply. It
                // sets what to 200 and arg1 to 1 so the receiver can tell it apart from an
                // onResponse delivery, where arg1 keeps its default of 0. A failed reply arriving
                // here is dropped.
                if ( sr.success )
                {
                    if ( successCallback != null )
                    {
                        response.what = 200;
                        response.obj = sr.result;
                        response.arg1 = 1;

                        successCallback.handleMessage( response );
                    }
                }
            }
        }, data );
    }

    /**
     * Execute network task and call appropriate callback
     */
    public static int executeTask( final NetworkTaskManager networkTaskManager,
                                   final NetworkTaskManager.RequestType requestType,
                                   final Map< String, Object > data,
                                   final Callback onSuccess, final Callback onError,
                                   final Callback onComplete )
    {
        // Routes onResponse and onFailure the same way as executeTaskWithCallbacks and adds a
        // completion callback. The parameter order differs: the manager comes first and the
        // request type second.
        return networkTaskManager.sendRequest( requestType, new NetworkTasks.NetworkCallback()
        {
            private Callback successCallback = onSuccess;
            private Callback failureCallback = onError;
            private Callback completeCallback = onComplete;

            @Override
            public void onResponse( final int code, final ServerResponse sr )
            {
                final Message response = new Message();
                if ( sr.success )
                {
                    if ( successCallback != null )
                    {
                        response.what = code;
                        response.obj = sr.result;

                        successCallback.handleMessage( response );
                    }
                }
                else
                {
                    if ( failureCallback != null )
                    {
                        response.what = code;
                        response.obj = sr.message;

                        failureCallback.handleMessage( response );
                    }
                }
            }

            @Override
            public void onFailure( final int code, final String message )
            {
                final Message response = new Message();

                if ( failureCallback != null )
                {
                    response.what = code;
                    response.obj = message;

                    failureCallback.handleMessage( response );
                }
            }

            @Override
            public void onResult( final ServerResponse sr )
            {
                final Message response = new Message();

                // Unlike executeTaskWithCallbacks, onResult goes to the completion callback
                // whatever sr.success is. It carries only the result as obj, so what and arg1 stay
                // 0.
                if ( completeCallback != null )
                {
                    response.obj = sr.result;

                    completeCallback.handleMessage( response );
                }
            }
        }, data );
    }

    /**
     * Generates a dialog box to show an error message
     *
     * @param activity The activity from which the dialog is to be shown.
     * @param errorMessage The error message to be displayed in the dialog box
     * @return The generated dialog box.
     */
    public static LanravoDialogBuilder createErrorDialog( final LanravoBaseActivity activity,
                                                         final String errorMessage )
    {
        // The title is a string resource looked up by name through the activity's resolver. The
        // message is set as literal text rather than as a resource id.
        final LanravoDialogBuilder dialog = new LanravoDialogBuilder( activity );
        dialog.setTitleRes( activity.getResourceResolver().getStringId( "lanravo_i4_error" ) );

        dialog.setMessageText( errorMessage );

        return dialog;
    }

    /**
     * Generates an error dialog box for specific location related errors.
     *
     * @param activity The activity from which the dialog is to be shown.
     * @return The generated dialog box.
     */
    public static LanravoDialogBuilder createLocationErrorDialog( final LanravoBaseActivity activity )
    {
        final LanravoDialogBuilder dialog = new LanravoDialogBuilder( activity );
        dialog.setTitleRes( activity.getResourceResolver().getStringId( "lanravo_i4_error" ) );
        dialog.setMessageRes( activity.getResourceResolver().getStringId( "lanravo_location_error_mock" ) );

        // The positive button sends the user to settings. It tries the developer options screen
        // first and falls back to the general settings screen if that action can't be started.
        dialog.setPositiveButtonRes( activity.getResourceResolver().getStringId( "lanravo_location_settings" ),
                                     new DialogInterface.OnClickListener()
                                     {
                                         private LanravoBaseActivity targetActivity = activity;

                                         public void onClick( final DialogInterface dialog, final int which )
                                         {
                                             try
                                             {
                                                 // Try to open up the Developer Options page in the
                                                 // main Android Settings.
                                                 targetActivity.startActivity( new Intent( "android.settings.APPLICATION_DEVELOPMENT_SETTINGS" ) );
                                             }
                                             catch ( Exception e )
                                             {
                                                 // Fall back to the general Settings.
                                                 try
                                                 {
                                                     targetActivity.startActivity( new Intent( "android.settings.SETTINGS" ) );
                                                 }
                                                 catch ( Exception e2 )
                                                 {
                                                     // Fail silently.
                                                 }
                                             }
                                             // The dialog is dismissed after either attempt,
                                             // including when both fail, so this button never
                                             // leaves it open.
                                             dialog.dismiss();
                                         }
                                     } );

        // Cancel only closes the dialog and starts nothing.
        dialog.setNegativeButtonRes( activity.getResourceResolver().getStringId( "lanravo_i4_cancel" ),
                                     new DialogInterface.OnClickListener()
                                     {
                                         public void onClick( final DialogInterface dialog, final int which )
                                         {
                                             dialog.dismiss();
                                         }
                                     } );

        return dialog;
    }

    /**
     * Generates a funds low dialog box for function calls where the user does not have the funds
     * necessary for some transaction to occur.
     *
     * @param activity - The activity from which the dialog is to be shown.
     * @return The generated dialog box.
     */
    public static LanravoDialogBuilder createFundsDialog( final LanravoBaseActivity activity )
    {
        final LanravoDialogBuilder dialog = new LanravoDialogBuilder( activity );
        dialog.setTitleRes( activity.getResourceResolver().getStringId( "lanravo_dialog_funds_title" ) )
                .setMessageRes( activity.getResourceResolver().getStringId( "lanravo_dialog_funds_message" ) )
                .setPositiveButtonRes( activity.getResourceResolver().getStringId( "lanravo_i4_ok" ),
                                       new DialogInterface.OnClickListener()
                                       {
                                           private LanravoBaseActivity targetActivity = activity;

                                           public void onClick( final DialogInterface dialog, final int which )
                                           {
                                               // Dismisses the dialog first, then starts
                                               // DepositActivity from the activity captured when
                                               // the dialog was built.
                                               dialog.dismiss();
                                               targetActivity.startActivity( new Intent( targetActivity, DepositActivity.class ) );
                                           }
                                       } )
                .setNegativeButtonRes( activity.getResourceResolver().getStringId( "lanravo_i4_cancel" ),
                                       new DialogInterface.OnClickListener()
                                       {
                                           public void onClick( final DialogInterface dialog, final int which )
                                           {
                                               dialog.dismiss();
                                           }
                                       } );

        return dialog;
    }

    // Log a caught exception to the analytics tracker.
    public static void logException( final AnalyticsTracker analyticsTracker, final Exception ex )
    {
        // A null tracker is ignored. Otherwise the error is recorded under CaughtException with
        // the exception's message, which may be null, and its simple class name.
        if ( analyticsTracker != null )
        {
            analyticsTracker.logError( "CaughtException", ex.getMessage(), ex.getClass().getSimpleName(), false );
        }
    }

    public static void logout( final boolean clearRemembered, final LanravoContext lanravoContext, final Context context )
    {
        // Sign-out order: flag and in-memory token first, then every row of LANRAVO_DATA, then
        // analytics attributes, so the reports below already see a signed-out state.
        LanravoPreferences.getInstance( context ).putBoolean( "USER_AUTHED", false );
        // The session token in the context's data map is overwritten with an empty string rather
        // than removed.
        lanravoContext.getDeprecatedData().put( "SESSION_AUTH_TOKEN", "" );

        // Local records are wiped only when a Context is given. The delete has no where clause, so
        // every stored row goes, whatever its class.
        if ( context != null )
        {
            final DatabaseHelper db = getDatabaseHelper( context );
            db.openWritable();
            db.database.delete( "LANRAVO_DATA", null, null );
            db.database.close();
            db.close();
        }

        // customer_id is cleared. reportCashStatus and reportCashEnabled then resend whatever
        // CASH_ENABLED, depositMade and profilePlayed still hold, and the tournament count is
        // cleared outright afterwards.
        final AnalyticsTracker analyticsTracker = AnalyticsRegistry.getProvider( ErrorCategory.analyticsTarget );
        analyticsTracker.setUserAttribute( context, "customer_id", null );
        reportCashStatus( lanravoContext, context );
        reportCashEnabled( lanravoContext, context );
        clearTournamentsPlayed( context );

        // The remembered token survives unless clearRemembered is true. While a non-empty one is
        // kept, the next isLoggedIn call sees a remembered session and sets USER_AUTHED back to
        // true.
        if ( clearRemembered )
        {
            LanravoPreferences.getInstance( context ).putString( "REMEMBERED_AUTH_TOKEN", "" );
        }
        setCrashReportUser( null );

        LanravoPreferences.getInstance( context ).putBoolean( "NOTIFICATIONS_RECEIVE", false );

        WebCacheStore.clearCache( context );
    }

    public static void login( final LanravoUser user, final String sessionAuthToken,
            final boolean remember, final LanravoContext lanravoContext, final Context context )
    {
        // USER_ID stores the username, while the analytics customer_id set below gets userId.
        LanravoPreferences.getInstance( context ).putString( "USER_ID", user.username );
        LanravoPreferences.getInstance( context ).putBoolean( "USER_AUTHED", true );

        user.save( context );

        final String customerId = user.userId;
        final AnalyticsTracker analyticsTracker = AnalyticsRegistry.getProvider( ErrorCategory.analyticsTarget );
        analyticsTracker.setUserAttribute( context, "customer_id", customerId );

        // With a null token, only the flag, the user and analytics are updated, and any earlier
        // remembered token is left as it was. Otherwise the token always goes into memory. The
        // remembered preference gets the token when remember is true, or an empty string when it
        // is false, which replaces any older remembered token.
        if ( sessionAuthToken != null )
        {
            lanravoContext.getDeprecatedData().put( "SESSION_AUTH_TOKEN", sessionAuthToken );
            String tok = "";
            if ( remember )
            {
                tok = sessionAuthToken;
            }
            LanravoPreferences.getInstance( context ).putString( "REMEMBERED_AUTH_TOKEN", tok );
        }
        setCrashReportUser( user );

        LanravoPreferences.getInstance( context ).putBoolean( "NOTIFICATIONS_RECEIVE", true );

        // Preference migration runs on every login. The stored version is read from the key
        // userId%LANRAVO_PREF_VERSION, giving 0 if the key is absent or the migrator has no user,
        // and migrateFrom brings the preferences up from that version.
        final PreferenceMigrator migrator = PreferenceMigrator.create( context, user );
        final int storedVersion = migrator.user == null ? 0
                : migrator.preferences.sharedPreferences.getInt( migrator.user.userId + "%" + "LANRAVO_PREF_VERSION", 0 );
        migrator.migrateFrom( storedVersion );

        // Store the preference version now in place for this user.
        final String versionOwner = migrator.user == null ? "" : migrator.user.userId;
        final LanravoPreferences preferences = migrator.preferences;
        // Writes Logging.prefsVersion under the same key the read above used, so the next login
        // starts migration from the current version. Without a user, the key becomes
        // %LANRAVO_PREF_VERSION.
        preferences.editor.putInt( versionOwner + "%" + "LANRAVO_PREF_VERSION", Logging.prefsVersion );
        // apply, available from API 9, writes to disk in the background; older platforms fall back
        // to the blocking commit. The early return ensures only one of them runs.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
        {
            preferences.editor.apply();
            return;
        }
        preferences.editor.commit();
    }

    public static boolean isLoggedIn( final LanravoContext lanravoContext, final Context context )
    {
        // Reconciles the stored flag with the two tokens. Example: with the flag false and a
        // remembered token present, temporarySession is false and rememberedSession is true, so
        // the flag is rewritten to true and true is returned. With the flag true and neither token
        // present, the flag is rewritten to false and false is returned.
        boolean isLoggedIn = LanravoPreferences.getInstance( context ).getBoolean( "USER_AUTHED", false );
        final boolean temporarySession = getAuthToken( lanravoContext ) != null ? getAuthToken( lanravoContext ).length() > 0 : false;
        final boolean rememberedSession = getRememberedAuthToken( context ) != null ? getRememberedAuthToken( context ).length() > 0 : false;
        if ( ( temporarySession || rememberedSession ) && !isLoggedIn )
        {
            LanravoPreferences.getInstance( context ).putBoolean( "USER_AUTHED", true );
            isLoggedIn = true;
        }
        else if ( !temporarySession && !rememberedSession && isLoggedIn )
        {
            LanravoPreferences.getInstance( context ).putBoolean( "USER_AUTHED", false );
            isLoggedIn = false;
        }
        // The final test repeats the token check, so a true flag alone never counts as logged in.
        return isLoggedIn && ( temporarySession || rememberedSession );
    }

    public static String getUserId( final Context context )
    {
        final String userId = LanravoPreferences.getInstance( context ).getString( "USER_ID", null );
        // Any value that CurrencyFormatter.isNotEmpty rejects is returned as null, so callers only
        // need to test for null.
        return CurrencyFormatter.isNotEmpty( userId ) ? userId : null;
    }

    public static String getAuthToken( final LanravoContext lanravoContext )
    {
        // The token lives in the context's untyped data map, and whatever object is stored there
        // is turned into text with toString.
        final Object ret = lanravoContext.getDeprecatedData().get( "SESSION_AUTH_TOKEN" );
        final String authToken = ( ret != null ) ? ret.toString() : null;
        return CurrencyFormatter.isNotEmpty( authToken ) ? authToken : null;
    }

    public static String getRememberedAuthToken( final Context context )
    {
        // Read through the same isNotEmpty filter as the other getters, so the empty string that
        // logout or a non-remembering login writes is reported as null.
        final String tk = LanravoPreferences.getInstance( context ).getString( "REMEMBERED_AUTH_TOKEN", null );
        return CurrencyFormatter.isNotEmpty( tk ) ? tk : null;
    }

    /**
     * Sends a result as a Message to a Callback.
     *
     * @param callback Callback that handles the result object.
     * @param result The result object to send to the callback.
     * @param fromCache Whether the result is the stored reply of a cached request rather than the
     *        fresh one.
     */
    public static void sendResult( final Callback callback, final Object result, final boolean fromCache )
    {
        // A null callback drops the result silently.
        if ( callback != null )
        {
            final Message response = new Message();
            response.obj = result;
            // arg1 carries fromCache: 1 for a cached result, 0 for a fresh one.
            response.arg1 = ( fromCache ) ? 1 : 0;

            // The Handler is bound to the calling thread's Looper, so the callback runs later on
            // that thread, not inside this call. Unlike executeTask, nothing is delivered
            // synchronously, and calling from a thread without a Looper makes the Handler
            // constructor throw.
            final Handler handler = new Handler( callback );
            handler.sendMessage( response );
        }
    }

    /**
     * Sends a string message as a Message to a Callback.
     *
     * @param callback Callback that handles the result object.
     * @param result The result object to send to the callback.
     * @param fromOnFailure Whether it comes from NetworkCallback.onFailure (no JSON reply: a
     *        transport error, an unreadable reply or a location failure) rather than from a reply
     *        that reports no success.
     */
    public static void sendResultMessage( final Callback callback, final int statusCode,
            final String result, final boolean fromOnFailure )
    {
        if ( callback != null )
        {
            final Message response = new Message();
            // what carries the status code passed in, so the receiver can show the matching text.
            response.what = statusCode;
            response.obj = result;

            if ( fromOnFailure )
            {
                response.arg1 = 1;
            }
            else
            {
                response.arg1 = 0;
            }

            final Handler handler = new Handler( callback );
            handler.sendMessage( response );
        }
    }

    /**
     * Generate a hash of a byte array.
     *
     * @param algo Which algorithm to use to hash the data.
     * @param data Byte array to hash.
     * @return Hashed result.
     */
    public static String hashBytes( final HashAlgorithm algo, final byte[] data )
    {
        try
        {
            // algo.toString() must give a name that MessageDigest recognises. An unknown name
            // lands in the catch, which prints the stack trace, and the method returns an empty
            // string.
            final MessageDigest digest = MessageDigest.getInstance( algo.toString() );
            digest.update( data );
            final byte[] bytes = digest.digest();
            // Hex digits are appended one byte at a time, so a 32-byte digest yields 64
            // characters.
            String result = "";

            for ( int i = 0; i < bytes.length; i++ )
            {
                // Each byte becomes two lowercase hex digits: adding 0x100 forces a three-digit
                // number whose first digit is then dropped. For 0x0a: 10 + 256 = 266, hex 10a,
                // kept 0a. For 0xff: 255 + 256 = 511, hex 1ff, kept ff. The mask undoes Java's
                // signed bytes, so -1 is read as 255.
                result += Integer.toString( ( bytes[ i ] & 0xff ) + 0x100, 16 ).substring( 1 );
            }

            return result;
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }

        return "";
    }

    public static boolean isDebuggable( final Context context )
    {
        // True when the application's flags include FLAG_DEBUGGABLE, which the platform sets from
        // the manifest's debuggable attribute.
        return 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE );
    }

    /**
     * Gets a location used for all emulators.
     *
     * @return A fixed location.
     */
    public static Location getEmulatorLocation()
    {
        logDebug( "LANRAVO", "Using emulator location." ); //$NON-NLS-1$

        // Builds a synthetic fix under the network provider name, with fixed coordinates, 10 m
        // accuracy and the current time.
        final Location location = new Location( LocationManager.NETWORK_PROVIDER );
        location.setLatitude( 42.35102 );
        location.setLongitude( -71.095917 );
        location.setAccuracy( 10.0f );
        location.setTime( System.currentTimeMillis() );

        return location;
    }

    public static boolean isEmulator()
    {
        // Any build fingerprint containing the substring generic counts as an emulator.
        return Build.FINGERPRINT.contains( "generic" ); //$NON-NLS-1$
    }

    public static void logDebug( final String tag, final String message )
    {
        // The message is printed when the configured minimum level's ordinal is at or below
        // DEBUG's. The info, warn and error helpers apply the same test with their own level.
        if ( Logging.minLevel.ordinal() <= LogLevel.DEBUG.ordinal() )
        {
            Log.d( tag, message );
        }
    }

    public static void logInfo( final String tag, final String message )
    {
        if ( Logging.minLevel.ordinal() <= LogLevel.INFO.ordinal() )
        {
            Log.i( tag, message );
        }
    }

    public static void logWarn( final String tag, final String message )
    {
        if ( Logging.minLevel.ordinal() <= LogLevel.WARN.ordinal() )
        {
            Log.w( tag, message );
        }
    }

    /**
     * Uploads what the open analytics sessions have recorded so far.
     */
    public static void flush()
    {
        AnalyticsSession.uploadAll();
    }

    public static void logError( final String tag, final String message )
    {
        if ( Logging.minLevel.ordinal() <= LogLevel.ERROR.ordinal() )
        {
            Log.e( tag, message );
        }
    }

    /**
     * Basic check for a rooted phone.
     *
     * @return true if the phone is rooted
     */
    public static boolean isRooted()
    {
        // The checks are built anew on each call and tried in order, stopping at the first one
        // that reports root. The result is false only when all three report none. trackEvent runs
        // this for every event.
        List< RootCheck > rootChecks = new ArrayList< RootCheck >();
        rootChecks.add( new TagsRootCheck() );
        rootChecks.add( new SuperuserRootCheck() );
        rootChecks.add( new SuBinaryRootCheck() );

        for ( RootCheck check : rootChecks )
        {
            if ( check.checkRoot() )
            {
                return true;
            }
        }

        return false;
    }

    public static void trackEvent( final LanravoContext lanravoContext, final Context context, final String eventType, final Map< String, String > data )
    {
        // The cash attributes are refreshed before every event, so the tracker holds current
        // values when it records it.
        reportCashStatus( lanravoContext, context );
        reportCashEnabled( lanravoContext, context );

        // CASH_ENABLED may be absent, which gives undetermined. When present, it must hold a
        // Boolean, or the cast throws ClassCastException.
        final String cash = lanravoContext.getDeprecatedData().get( "CASH_ENABLED" ) == null ? "undetermined" :
                (Boolean) lanravoContext.getDeprecatedData().get( "CASH_ENABLED" ) ?
                        "yes" : "no";
        // The caller's entries are copied first, so the Cash and Root values put afterwards
        // replace any caller entries with those names. The caller's own map is not changed.
        final Map< String, String > combinedData = new HashMap< String, String >();

        if ( data != null )
        {
            combinedData.putAll( data );
        }

        combinedData.put( "Cash", cash );
        combinedData.put( "Root", isRooted() ? "yes" : "no" );

        final AnalyticsTracker analyticsTracker = AnalyticsRegistry.getProvider( ErrorCategory.analyticsTarget );
        analyticsTracker.logEvent( context, eventType, combinedData );
    }

    public static void reportCashStatus( final LanravoContext lanravoContext, final Context context )
    {
        final AnalyticsTracker analyticsTracker = AnalyticsRegistry.getProvider( ErrorCategory.analyticsTarget );
        // Level 1 is Not Logged In when CASH_ENABLED is absent, and otherwise Cash Enabled or Cash
        // Disabled. depositMade set to true overrides all three with Cash Depositer.
        String status = lanravoContext.getDeprecatedData().get( "CASH_ENABLED" ) == null ? "Not Logged In" :
                (Boolean) lanravoContext.getDeprecatedData().get( "CASH_ENABLED" ) ?
                        "Cash Enabled" :
                        "Cash Disabled";

        if ( lanravoContext.getDeprecatedData().get( "depositMade" ) != null && (Boolean) lanravoContext.getDeprecatedData().get( "depositMade" ) )
        {
            status = "Cash Depositer";
        }
        analyticsTracker.setLevelAttribute( context, 1, status );

        // Without profilePlayed, the tournament attribute and level 2 are cleared. When it is
        // present, it must be a Long, because an Integer would fail the cast below.
        if ( lanravoContext.getDeprecatedData().get( "profilePlayed" ) == null )
        {
            clearTournamentsPlayed( context );
            return;
        }

        final long tournamentsPlayed = (Long) lanravoContext.getDeprecatedData().get( "profilePlayed" );
        reportTournamentsPlayed( context, tournamentsPlayed );
    }

    public static void reportCashEnabled( final LanravoContext lanravoContext, final Context context )
    {
        final AnalyticsTracker analyticsTracker = AnalyticsRegistry.getProvider( ErrorCategory.analyticsTarget );
        // Reads CASH_ENABLED the same three ways as reportCashStatus, but writes unknown, true or
        // false as a user attribute.
        final String cashEnabled =
                lanravoContext.getDeprecatedData().get( "CASH_ENABLED" ) == null ? "unknown" :
                        (Boolean) lanravoContext.getDeprecatedData().get( "CASH_ENABLED" ) ?
                                "true" :
                                "false";

        analyticsTracker.setUserAttribute( context, "customer_cash_enabled", cashEnabled );
    }

    public static void reportTournamentsPlayed( final Context context, final long tournamentsPlayed )
    {
        final AnalyticsTracker analyticsTracker = AnalyticsRegistry.getProvider( ErrorCategory.analyticsTarget );
        // The exact count goes in as a user attribute, and a bucket label goes to level 2.
        analyticsTracker.setUserAttribute( context, "customer_tournaments_played", Long.toString( tournamentsPlayed ) );

        String tournaments_category = "";
        // Buckets are half-open ranges tested in order. For example, 37 fails the first three
        // tests and lands in [10-49], 100 lands in [100-499], and anything from 10000 up falls
        // through to [10000+].
        if ( tournamentsPlayed < 0 )
        {
            tournaments_category = "[<0]";
        }
        else if ( tournamentsPlayed == 0 )
        {
            tournaments_category = "[0]";
        }
        else if ( tournamentsPlayed > 0 && tournamentsPlayed < 10 )
        {
            tournaments_category = "[1-9]";
        }
        else if ( tournamentsPlayed >= 10 && tournamentsPlayed < 50 )
        {
            tournaments_category = "[10-49]";
        }
        else if ( tournamentsPlayed >= 50 && tournamentsPlayed < 100 )
        {
            tournaments_category = "[50-99]";
        }
        else if ( tournamentsPlayed >= 100 & tournamentsPlayed < 500 )
        {
            tournaments_category = "[100-499]";
        }
        else if ( tournamentsPlayed >= 500 && tournamentsPlayed < 1000 )
        {
            tournaments_category = "[500-999]";
        }
        else if ( tournamentsPlayed >= 1000 && tournamentsPlayed < 5000 )
        {
            tournaments_category = "[1000-4999]";
        }
        else if ( tournamentsPlayed >= 5000 && tournamentsPlayed < 10000 )
        {
            tournaments_category = "[5000-9999]";
        }
        else
        {
            tournaments_category = "[10000+]";
        }

        analyticsTracker.setLevelAttribute( context, 2, tournaments_category );
    }

    public static void clearTournamentsPlayed( final Context context )
    {
        final AnalyticsTracker analyticsTracker = AnalyticsRegistry.getProvider( ErrorCategory.analyticsTarget );
        // Passes null for the exact count and clears level 2, undoing what reportTournamentsPlayed
        // sets.
        analyticsTracker.setUserAttribute( context, "customer_tournaments_played", null );
        analyticsTracker.clearLevel( context, 2 );
    }

    public static void setCrashReportUser( final LanravoUser user )
    {
        // login passes the signed-in user and logout passes null, which sets the crash-report
        // username to null.
        if ( user == null )
        {
            Crittercism.setUsername( null );
        }
        else
        {
            Crittercism.setUsername( user.username );
        }
    }

    /**
     * Get an entire string including version and package name.
     *
     * @return Big version string
     */
    public static String getAppVersion( final LanravoContext context )
    {
        // The result looks like 01.02.02 (package [versionName]). If the package lookup fails, the
        // empty catch leaves versionName as ???.
        final Context ctx = context.getContext();
        String packageInfo = ctx.getPackageName();
        String versionName = "???";
        try
        {
            versionName = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0 ).versionName;
        }
        catch ( Exception e )
        {
        }

        return "01.02.02 (" + packageInfo + " [" + versionName + "])";
    }

    public static void stopCrashReporting()
    {
        // Opt-out is changed only when it differs from the wanted state, so the log line appears
        // only on an actual change. startCrashReporting mirrors this.
        if ( !Crittercism.getOptOutStatus() )
        {
            Crittercism.setOptOutStatus( true );
            Log.v( "CrittercismUtil", "Tracking Stopped" );
        }
    }

    public static void startCrashReporting()
    {

        if ( Crittercism.getOptOutStatus() )
        {
            Crittercism.setOptOutStatus( false );
            Log.v( "CrittercismUtil", "Tracking Started" );
        }
    }

    /**
     * Loads the object stored at the given key in the local SQLite database.
     *
     * @return A loaded object that implements the StoredRecord interface.
     */
    @SuppressWarnings( "unchecked" )
    public static <T extends StoredRecord> T loadObject( final Context context, final String key )
    {
        // A null key returns null without opening the database.
        if ( key == null )
        {
            return null;
        }

        final DatabaseHelper db = getDatabaseHelper( context );
        db.openReadable();
        final SQLiteDatabase database = db.database;
        // The column order in this query fixes the cursor indexes: 0 is JSON and 1 is CLASS. Only
        // the first matching row is read.
        final Cursor cursor = database.query( "LANRAVO_DATA",
                new String[] { "JSON", "CLASS" }, "KEY=?", new String[] { key }, null, null, null );

        if ( cursor.moveToFirst() )
        {
            try
            {
                final String clazz = cursor.getString( 1 );
                final JSONObject json = new JSONObject( cursor.getString( 0 ) );

                // The stored class name is loaded and instantiated through its no-argument
                // constructor, then filled from the JSON. A class without an accessible one lands
                // in the instantiation or access catch.
                StoredRecord obj = (T) Class.forName( clazz ).newInstance();
                obj.fromJson( json );

                // On success, the cursor, database and helper are closed here before returning. On
                // any caught failure, a warning is logged and the closing code after the if runs
                // instead, returning null.
                cursor.close();
                database.close();
                db.close();
                return (T) obj;
            }
            catch ( JSONException e )
            {
                logWarn( "LANRAVO", e.getMessage() );
            }
            catch ( ClassNotFoundException e )
            {
                logWarn( "LANRAVO", e.getMessage() );
            }
            catch ( IllegalAccessException e )
            {
                logWarn( "LANRAVO", e.getMessage() );
            }
            catch ( InstantiationException e )
            {
                logWarn( "LANRAVO", e.getMessage() );
            }
        }

        cursor.close();
        database.close();
        db.close();

        return null;
    }

    /**
     * Deletes the object stored at the object's key in the local SQLite database.
     */
    public static void deleteObject( final Context context, final StoredRecord object )
    {
        // A null context or object does nothing. Otherwise the row is found by the object's own
        // key.
        if ( context == null || object == null )
        {
            return;
        }

        final DatabaseHelper db = getDatabaseHelper( context );
        db.openWritable();
        final SQLiteDatabase database = db.database;
        database.delete( "LANRAVO_DATA", "KEY=?", new String[] { object.getKey() } );
        database.close();
        db.close();
    }

    /**
     * Deletes all objects stored with the given class in the local SQLite database.
     *
     * @param clazz
     */
    public static void deleteObjectsByClass( final Context context,
            final Class< ? extends StoredRecord > clazz )
    {
        if ( context == null || clazz == null )
        {
            return;
        }

        final DatabaseHelper db = getDatabaseHelper( context );
        db.openWritable();
        final SQLiteDatabase database = db.database;
        // Rows are matched by the fully qualified name from Class.getName, the same form that
        // loadObject passes to Class.forName.
        database.delete( "LANRAVO_DATA", "CLASS=?", new String[] { clazz.getName() } );
        database.close();
        db.close();
    }

    public static DatabaseHelper getDatabaseHelper( final Context context )
    {
        // A new helper on the application context is made on each call, so every caller opens and
        // closes its own. Using the application context keeps the helper from holding an activity.
        return new DatabaseHelper( context.getApplicationContext() );
    }

    /**
     * JSONObject Parsing utilities.
     */

    public static boolean getBoolean( final JSONObject parent, final String key,
            final boolean defaultValue )
    {
        // Each getter below returns its default on any exception, whether the key is missing, the
        // value has the wrong type or parent is null. It logs the key, type and default through
        // logParseError.
        try
        {
            return parent.getBoolean( key );
        }
        catch ( Exception e )
        {
            logParseError( key, "boolean", defaultValue );
            return defaultValue;
        }
    }

    public static double getDouble( final JSONObject parent, final String key,
            final double defaultValue )
    {
        try
        {
            return parent.getDouble( key );
        }
        catch ( Exception e )
        {
            logParseError( key, "double", defaultValue );
            return defaultValue;
        }
    }

    public static int getInt( final JSONObject parent, final String key, final int defaultValue )
    {
        try
        {
            return parent.getInt( key );
        }
        catch ( Exception e )
        {
            logParseError( key, "int", defaultValue );
            return defaultValue;
        }
    }

    public static long getLong( final JSONObject parent, final String key, final long defaultValue )
    {
        try
        {
            return parent.getLong( key );
        }
        catch ( Exception e )
        {
            logParseError( key, "long", defaultValue );
            return defaultValue;
        }
    }

    public static String getString( final JSONObject parent, final String key,
            final String defaultValue )
    {
        try
        {
            // A JSON null or a null value gives the default. A non-string value is turned into
            // text, so the number 42 gives "42".
            final Object obj = parent.get( key );
            if ( obj == null || obj == JSONObject.NULL )
            {
                return defaultValue;
            }
            else if ( obj instanceof String )
            {
                return (String) obj;
            }
            else
            {
                return String.valueOf( obj );
            }
        }
        catch ( Exception e )
        {
            logParseError( key, "string", defaultValue );
            return defaultValue;
        }
    }

    public static Date getDate( final JSONObject parent, final String key,
            final Date defaultValue )
    {
        try
        {
            final String value = parent.getString( key );
            // The pattern reads UTC-style timestamps such as "2014-03-01T12:00:00Z", and the
            // quoted 'Z' is taken literally, so the formatter's time zone is set to UTC.
            final SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'" );
            df.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            // A value lacking the time part or the trailing Z fails to parse, and the default is
            // returned.
            return df.parse( value );
        }
        catch ( Exception e )
        {
            logParseError( key, "string", defaultValue );
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject( final JSONObject parent, final String key )
    {
        try
        {
            return parent.getJSONObject( key );
        }
        catch ( Exception e )
        {
            // getJSONObject and getJSONArray return null rather than a default, so callers must
            // check for it. The empty string only fills the log message.
            logParseError( key, "JSONObject", "" );
            return null;
        }
    }

    public static JSONArray getJSONArray( final JSONObject parent, final String key )
    {
        try
        {
            return parent.getJSONArray( key );
        }
        catch ( Exception e )
        {
            logParseError( key, "JSONArray", "" );
            return null;
        }
    }

    public static JSONObject getJSONObjectAt( final JSONArray parent, final int position )
    {
        try
        {
            return parent.getJSONObject( position );
        }
        catch ( final Exception e )
        {
            // Uses the same wording as logParseError, with the array position in place of a key
            // name.
            logWarn( "LANRAVO", "Could not parse "
                    + "JSONObject" + " for position: "
                    + Integer.toString( position ) + ". Returning default value: "
                    + "" + "." );

            return null;
        }
    }

    public static Map< String, String > getStringMap( final JSONObject parent,
            final String keyArrayName, final String fromKeyName, final String toValueName )
    {
        // A LinkedHashMap keeps the entries in array order. A null parent, a null array name or a
        // missing array gives an empty map.
        final Map< String, String > map = new LinkedHashMap< String, String >();
        if ( parent == null || keyArrayName == null || !parent.has( keyArrayName ) )
        {
            return map;
        }

        final JSONArray mapEntries = Analytics.getJSONArray( parent, keyArrayName );
        if ( mapEntries != null )
        {
            for ( int i = 0; i < mapEntries.length(); i++ )
            {
                final JSONObject mapEntry = Analytics.getJSONObjectAt( mapEntries, i );
                // Each entry supplies one key and one value, and a missing field becomes an empty
                // string. A later entry with the same key replaces the earlier one:
                // [{k:a,v:1},{k:a,v:2}] read with k and v gives {a=2}. An element that isn't an
                // object comes back null, and both reads then give empty strings.
                final String key = Analytics.getString( mapEntry, fromKeyName, "" );
                final String value = Analytics.getString( mapEntry, toValueName, "" );
                map.put( key, value );
            }
        }
        return map;
    }

    public static void logParseError( final String key, final String type,
            final Object defaultValue )
    {
        // Produces text such as: Could not parse int for name: count. Returning default value: 0.
        logWarn( "LANRAVO",
                "Could not parse " + type + " for name: " + key
                + ". Returning default value: " + defaultValue + "." );
    }

    /**
     * Converts a set density-independent pixel measure into an pixel measure associated with the current resources.
     * Essentially this allows views and other components that measure distance and size in pixels to properly scale to
     * the density of the current device.
     *
     * @param context The application's context.
     * @param dp The dip measure to convert to pixels.
     * @return The pixel measure that should produce an equivalent visual result as the dp parameter.
     */
    public static int dpToPx( final Context context, final int dp )
    {
        // applyDimension multiplies dp by the display density, and the cast truncates. At density
        // 1.5, 15 dp gives 22.5, which becomes 22.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics() );
    }

    /**
     * Installs a TLS socket factory backed by the platform's default trust
     * managers; host names are checked by the platform's default verifier.
     *
     */
    public static void disableSslVerification()
    {
        try
        {
            // SSL CERTIFICATES CHECKED BY PLATFORM DEFAULT TRUST MANAGERS
            final SSLContext sc = SSLContext.getInstance( "TLS" );
            // Null key and trust managers make init use the platform defaults. The new factory
            // becomes the default for every HttpsURLConnection created afterwards, and a failure
            // only prints its message.
            sc.init( null, null, new SecureRandom() );
            HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory() );
        }
        catch ( final Exception e )
        {
            System.err.println( e.getMessage() );
        }
    }

    /**
     * Reflective call a method.
     * @param instance the instance to call the method on
     * @param methodName the method name to call
     * @param parameterTypes the types of the parameters
     * @param parameters the parameters
     * @return the Object value returned from the method called.
     */
    @SuppressWarnings( "unchecked" )
    public static <T> T invokeMethod( final Object instance, final String methodName,
            final Class<?>[] parameterTypes, final Object[] parameters )
    {
        // No class name is passed, so instance must not be null; the method is looked up on the
        // instance's runtime class.
        return (T) invokeReflective( instance, null, null, methodName, parameterTypes, parameters );
    }

    /*
     * Invoke a class method give an instance and class name via reflection.
     *
     * @param instance - The object instance to invoke the method on.
     * @param invokeMethod - The name of the method to invoke.
     * @param invokeMethodParameterTypes - An array of the method's parameter types..
     * @param invokeMethodParameters - An array of parameters to use for the function invocation.
     * @return An object which may be the return value of the invoked method.
     */
    @SuppressWarnings( "unchecked" )
    public static <T> T invokeReflective( final Object instance, final Class<?> cls,
            final String className, final String invokeMethod,
            final Class<?>[] invokeMethodParameterTypes, final Object[] invokeMethodParameters )
    {
        try
        {
            // With an instance, its runtime class is searched. Without one, className is loaded
            // and the method is invoked with a null receiver, so only a static method can run.
            final Class< ? > clazz = ( instance != null ) ? instance.getClass() : Class
                    .forName( className );
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly.
            final Method method = clazz.getMethod( invokeMethod, invokeMethodParameterTypes );
            return (T) method.invoke( instance, invokeMethodParameters );
        }
        catch ( NoSuchMethodException e )
        {
            // Each checked reflection exception is wrapped in a RuntimeException. For
            // InvocationTargetException, the exception thrown by the called method sits inside it
            // as its cause.
            throw new RuntimeException( e );
        }
        catch ( IllegalAccessException e )
        {
            throw new RuntimeException( e );
        }
        catch ( InvocationTargetException e )
        {
            throw new RuntimeException( e );
        }
        catch ( ClassNotFoundException e )
        {
            throw new RuntimeException( e );
        }
    }
}
