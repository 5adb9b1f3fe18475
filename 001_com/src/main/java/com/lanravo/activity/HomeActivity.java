/*
 * Hosts the React Native home screen inside a drawer layout and stacks native fragments above it.
 * onCreate builds the React instance manager from the bridge packages, starts the app with launch
 * options taken from the intent, and checks the bundle's signature on a background thread. Once
 * the React context is ready, onReactContextInitialized sends the welcome-back event, hands any
 * game result from the intent to MatchManager, and applies the themed background. onResume and
 * onPause register and unregister the event buses, refresh settings, and replay stored push
 * messages. Navigation calls from JS and pushes put fragments on the stack, and those fragments
 * are tracked in mPushedFragments so clearFragments can return to the React screen.
 */
package com.lanravo.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.vizir.rn.paypal.PayPalPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.bitgo.randombytes.RandomBytesPackage;
import com.facebook.common.logging.FLog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.PixelUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.idehub.Billing.InAppBillingBridgePackage;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.CancelWithdrawalFragment;
import com.lanravo.fragment.CaptureEmailFragment;
import com.lanravo.fragment.DepositFragment;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.LeaderboardFragment;
import com.lanravo.fragment.MenuDrawerFragment;
import com.lanravo.fragment.MyAccountFragment;
import com.lanravo.fragment.ProfileFragment;
import com.lanravo.fragment.PurchaseEntriesFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.VerifyEmailDialog;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.model.events.MatchEvent;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.PromoClaimedDialog;
import com.lanravo.fragment.dialog.PurchaseEntriesDialog;
import com.lanravo.model.Match;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.Player;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Store;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.model.WithdrawalRequest;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.PushRoutingService;
import com.lanravo.react.ReactStyleManagerModule;
import com.lanravo.react.LanravoModule;
import com.lanravo.react.LanravoReactPackage;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.AccountConstants;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.AppUtils;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ExtraDimensionsPackage;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.SecurityUtil;
import com.lanravo.util.LanravoMainReactPackage;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.UnityUtils;
import com.lanravo.util.UserUtils;
import com.lanravo.util.rnds.DirectedScrollViewPackage;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class HomeActivity extends LanravoActivity
        implements MenuDrawerFragment.NavigationDrawerCallbacks, ForgotLoginDialog.ResetPasswordListener,
        InAppNotification.NotificationCallback, DrawerLayout.DrawerListener, DefaultHardwareBackBtnHandler,
        ReactInstanceManager.ReactInstanceEventListener {
    /**
     * Store page numbers. Within this class STORE_HOME_PAGE goes to ReactHomeFragment.gotoStore
     * and STORE_CASH_PAGE to navigateToStore from a deep link.
     */
    public static final int STORE_HOME_PAGE = 1;
    public static final int STORE_Z_PAGE = 0;
    public static final int STORE_CASH_PAGE = 2;

    /**
     * Back stack entry name that navigatePushMessage and navigateHomeToTab pop to with flags 0,
     * which keeps that entry and removes every entry above it.
     */
    public static final String HOME = "home";

    /**
     * Intent extra holding a deep-link URI string. handleDeepLinking compares the URI's host with
     * DEEP_LINK_STORE.
     */
    public static final String EXTRA_DEEP_LINK = ".lanravo_deep_link";
    public static final String DEEP_LINK_STORE = "showStore";

    /**
     * Extra keys that checkForPlowIntent reads from the launch intent: the plow type code, the
     * score as a decimal string, the Match parcelable and the list of players for a replay.
     */
    public static final String PLOW_TYPE = "plow_type";
    public static final String SCORE = "score";
    public static final String PLOW_MATCH = "plow_match";
    public static final String PLOW_PLAYERS = "plow_players";
    /**
     * Plow type codes. SHOW_REPLAY and SHOW_CUSTOM_REPLAY open a replay and CANCEL_MATCH aborts
     * the match. Any other value, including SUBMIT_SCORE, CANCEL_TURN and REPORT_TURN, is
     * submitted as a score by checkForPlowIntent.
     */
    public static final int SUBMIT_SCORE = 123;
    public static final int CANCEL_MATCH = 321;
    public static final int CANCEL_TURN = 111;
    public static final int REPORT_TURN = 333;
    public static final int SHOW_REPLAY = 323;
    public static final int SHOW_CUSTOM_REPLAY = 322;

    private boolean mScreenRecordPermissionsAcquired;
    /**
     * Created with zero permits by checkScreenRecordPermission. The thread asking for screen
     * capture blocks on it until onActivityResult releases it for
     * SCREEN_RECORDING_PERMISSION_CODE.
     */
    private Semaphore mScreenRecordingSemaphore;
    private boolean isRegistered = false;
    /**
     * DrawerLayout.DrawerListener callbacks. onCreate registers the activity as the drawer's
     * listener, but none of these four methods acts.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Request code passed to the Google Play services error dialog in onResume.
     */
    private static final int GMS_REQUEST = 12345;
    /**
     * USER_DID_LOGIN makes onCreate reset the tutorials once. BEGIN_FTUE_MATCH with
     * FTUE_TOURNAMENT, and LAUNCH_SSO, decide the React launch options in getLaunchOptions.
     */
    public static final String USER_DID_LOGIN = "USER_DID_LOGIN";
    public static final String BEGIN_FTUE_MATCH = "BEGIN_FTUE_MATCH";
    public static final String FTUE_TOURNAMENT = "FTUE_TOURNAMENT";
    public static final String LAUNCH_SSO = "LAUNCH_SSO";
    private ReactRootView mReactRootView;
    /**
     * Created lazily by getReactInstanceManager and set back to null in onDestroy. Lifecycle
     * methods check it before forwarding host events.
     */
    @Nullable
    private ReactInstanceManager mReactInstanceManager;
    /**
     * Handed to the React builder as the starting lifecycle state, before onResume forwards
     * onHostResume.
     */
    private LifecycleState mLifecycleState = LifecycleState.BEFORE_RESUME;
    /**
     * Static, so it is shared by every instance of the activity. onResume reads it together with
     * isActivityFirstCreated to decide whether to fetch the match summary, and then sets it to
     * false.
     */
    private static boolean hasMatchResult = false;
    private static boolean hasLaunchedWelcomeBack = false;
    /**
     * Package-visible static that is true between onStart and onStop of the live instance.
     */
    static boolean isActive = false;
    /**
     * setupBackground is called from both onCreate and onReactContextInitialized. This flag lets
     * only the first call made with an active React context apply the background.
     */
    private boolean hasSetupBackground = false;

    /**
     * Request codes that onActivityResult routes to PayPal and to the screen-capture prompt.
     */
    private static final int PAY_PAL_REQUEST_ID = 9;
    private static final int SCREEN_RECORDING_PERMISSION_CODE = 17;

    /**
     * Created in onCreate before the first getReactInstanceManager call, because
     * createReactInstanceManager adds them to the builder. onDestroy destroys them.
     */
    private PayPalPackage payPalPackage;
    /**
     * Only created when the preferences say virtual currency only. onActivityResult forwards
     * billing results to it.
     */
    private InAppBillingBridgePackage billingPackage;
    private ExtraDimensionsPackage extraDimensionsPackage;

    private MatchManager mManager;
    private Player mPlayer;
    private boolean isActivityFirstCreated;
    /**
     * The live instance, set in onCreate. onDestroy clears it only when it still points to the
     * instance being destroyed, so a newer instance keeps its reference.
     */
    private static HomeActivity sHomeActivity = null;

    /**
     * reference to the track manager
     */
    private CognitoTrackManager mCognitoTrackManager;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private MenuDrawerFragment mMenuDrawerFragment;

    private LanravoApi mLanravoApi;
    private static final String REDBOX_PERMISSION_MESSAGE =
            "Overlay permissions needs to be granted in order for react native apps to run in dev mode";

    /**
     * Fragments pushed by navigation, added by navigateTo, gotoLeagues and addPushedFragment.
     * clearFragments removes them so the React screen shows again.
     */
    private Set<Fragment> mPushedFragments;
    private String deepLinkUrl = null;
    /**
     * Assigned in onCreate. createReactInstanceManager and onNavItemSelected read it, so both must
     * run after onCreate has set it.
     */
    private LanravoPreferences prefs;

    /**
     * Returns null only on an emulator set to use the local JS server, and the asset name
     * otherwise. A non-null result also turns on the signature check at the end of onCreate.
     */
    protected @Nullable
    String getBundleAssetName() {
        LanravoPreferences prefs = LanravoPreferences.instance(this);
        if (AppUtils.isEmulator() && prefs.getUseLocalJSServer()) {
            return null;
        }
        return "index_android_bundle";
    }

    /**
     * Returns null only when developer support is on, the app runs on an emulator and the local JS
     * server is chosen. In that case getBundleAssetName also returns null, so the builder is given
     * a null asset name. On other setups the bundle is loaded from the assets path.
     */
    protected @Nullable
    String getJSBundleFile() {
        LanravoPreferences prefs = LanravoPreferences.instance(this);
        if (getUseDeveloperSupport() && AppUtils.isEmulator() && prefs.getUseLocalJSServer()) {
            return null;
        }
        return "assets://index_android_bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    /**
     * LAUNCH_SSO takes priority over the FTUE extras. The FTUE extras are removed once they are
     * read, so a later React start from the same intent does not launch the first-time flow again.
     * The SSO extra stays on the intent. Returns null when neither extra is set.
     */
    public @Nullable
    Bundle getLaunchOptions() {
        Bundle ftueBundle = new Bundle();

        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(LAUNCH_SSO)) {
            ftueBundle.putBoolean("shouldWelcomeSSOUser", true);
            return ftueBundle;
        } else if (getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean(BEGIN_FTUE_MATCH, false)) {
            //launch the FTUE flow with its tournament
            String ftueTournamentJSON = getIntent().getExtras().getString(FTUE_TOURNAMENT, "");
            ftueBundle.putBoolean("shouldLaunchFTUE", true);
            ftueBundle.putString("ftueTournament", ftueTournamentJSON);
            getIntent().removeExtra(BEGIN_FTUE_MATCH);
            getIntent().removeExtra(FTUE_TOURNAMENT);
            return ftueBundle;
        } else {
            return null;
        }
    }

    /**
     * Must match the component name that the JS bundle registers. startReactApplication starts
     * that component.
     */
    public String getMainComponentName() {
        return "LanravoSDK";
    }

    /**
     * Developer support depends only on the package name containing the playtest id. It drives the
     * React dev tools, AWS logging and the overlay prompt, and it disables the bundle signature
     * check.
     */
    protected boolean getUseDeveloperSupport() {
        Timber.d("BuildConfig.DEBUG %b", false);
        return getPackageName().contains("lanravo.android.shellgame.playtest");
    }

    /**
     * React calls this when JS does not handle a back press. With no native fragments on the back
     * stack the app exits; otherwise one entry is popped.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            markMatchesAsSeen();
            GameUtils.exitLanravo(this);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * On the first call the manager is built and this activity is registered for the context-ready
     * event. onReactContextInitialized removes the listener again, so that handler runs once per
     * manager.
     */
    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();

            mReactInstanceManager.addReactInstanceEventListener(this);
        }
        return mReactInstanceManager;
    }

    /**
     * Extra bridge packages that createReactInstanceManager adds after the PayPal and
     * extra-dimensions packages.
     */
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new LanravoMainReactPackage(),
                new LanravoReactPackage(),
                new DirectedScrollViewPackage(),
                new LinearGradientPackage(),
                new RandomBytesPackage());
    }

    /**
     * Builds the React instance. When the local JS server preference is set, its address is
     * written to the default shared preferences under debug_http_host, the key the React Native
     * dev support reads for the packager host. payPalPackage and extraDimensionsPackage must
     * already exist.
     */
    protected ReactInstanceManager createReactInstanceManager() {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(this);

        if (prefGlobal.getUseLocalJSServer()) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("debug_http_host", prefGlobal.getLocalJSServerIP()).apply();
        }

        ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModuleName(getJSMainModuleName())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .addPackage(payPalPackage)
                .addPackage(extraDimensionsPackage)
                .setInitialLifecycleState(mLifecycleState);

        for (ReactPackage reactPackage : getPackages()) {
            builder.addPackage(reactPackage);
        }

        // The billing bridge is only registered in virtual-currency-only mode, so billingPackage
        // stays null in every other mode.
        if (prefs.isVirtualCurrencyOnly()) {
            billingPackage = new InAppBillingBridgePackage();
            builder.addPackage(billingPackage);
        }

        // A bundle file path takes priority. The asset name is only used when getJSBundleFile
        // returns null.
        String jsBundleFile = getJSBundleFile();
        if (jsBundleFile != null) {
            builder.setJSBundleFile(jsBundleFile);
        } else {
            builder.setBundleAssetName(getBundleAssetName());
        }

        return builder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the Unity check so the framework's own onCreate always completes.
        super.onCreate(savedInstanceState);

        Timber.d("onCreate");

        // When the hosting Unity activity is gone, every setup step is skipped. onResume then sees
        // the same state and restarts Unity.
        if (isUnityDestroyed()) {
            Timber.d("onCreate skip for Unity");
            return;
        }

        sHomeActivity = this;

        payPalPackage = new PayPalPackage(this, PAY_PAL_REQUEST_ID);
        extraDimensionsPackage = new ExtraDimensionsPackage(this);

        mLanravoApi = ApiClient.getInstance(this).api();
        prefs = LanravoPreferences.instance(this);

        if (getUseDeveloperSupport()) {
            Logger.getLogger("com.amazonaws").setLevel(Level.ALL);
        }

        setContentView(R.layout.activity_home);
        // The manager is kept across calls. A null check covers the case where onCreate runs on a
        // reused instance.
        if (mManager == null) {
            mManager = new MatchManager(this);
        }

        mPushedFragments = new HashSet<Fragment>();

        FragmentManager fm = getSupportFragmentManager();
        // Set up the drawer.
        mMenuDrawerFragment = (MenuDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawer = byId(R.id.drawer_layout);
        drawer.addDrawerListener(this);

        // Colors the drawer with the theme gradient. Any failure, such as a missing key, leaves
        // the layout's default background.
        try {
            int[] gradients = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient", getApplicationContext());
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
            drawer.setBackground(gd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The replay settings are stored in the preferences when they arrive. A failure is only
        // logged.
        mLanravoApi.getReplaySettings(replaySettingsCallback());

        PushRegistrationService.register(getApplicationContext());

        // Check-in is only sent when a user is stored. Its result is only logged.
        if (mPrefs.getUser() != null) {
            ApiClient.getInstance(this).user().userCheckin(
                    mPrefs.getUser().getId(),
                    new UserApi.DummyRequest(),
                    new LanravoCallback<Response>(this, false) {
                        @Override
                        public void success(Response response) {
                            Timber.i("getUserCheckin success");
                        }

                        @Override
                        public void failure(LanravoError error) {
                            Timber.e("getUserCheckin failure");
                        }
                    }
            );
        }

        mMenuDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) byId(R.id.drawer_layout));

        // Stays true until the end of the first onResume, so that resume fetches the match summary
        // even if the app did not come to the foreground.
        isActivityFirstCreated = true;

        // React Native's dev error overlay needs the draw-over-apps permission on Android M and
        // later, so dev builds open the settings screen for it.
        if (getUseDeveloperSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(serviceIntent);
                FLog.w("React", REDBOX_PERMISSION_MESSAGE);
                Toast.makeText(this, REDBOX_PERMISSION_MESSAGE, Toast.LENGTH_LONG).show();
            }
        }

        // The extra is removed after the tutorials are reset, so recreating the activity with the
        // same intent does not reset them again.
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean(USER_DID_LOGIN, false)) {
            LanravoModule.resetTutorialsForLogin(getApplicationContext());
            getIntent().removeExtra(USER_DID_LOGIN);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mReactRootView = new ReactRootView(this);

        // This is where the instance manager is built on the first call. The launch options read
        // the intent at this moment, before onResume handles its other extras.
        mReactRootView.startReactApplication(getReactInstanceManager(), getMainComponentName(), getLaunchOptions());

        ViewGroup reactView = byId(R.id.react_container);
        reactView.addView(mReactRootView, layoutParams);
        // Does nothing unless the React context already has an active catalyst instance. Otherwise
        // onReactContextInitialized applies the background later.
        setupBackground();

        final String bundleAssetName = getBundleAssetName();

        // Only release setups that load the bundle from assets check its signature. The check runs
        // on its own HandlerThread so startup is not blocked. The result is tracked as a metric of
        // 1.0 for pass or 0.0 for fail, and a failure leads to the blocking dialog.
        if (!getUseDeveloperSupport() && bundleAssetName != null) {
            HandlerThread thread = new HandlerThread("");
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Double> metrics = new HashMap<>();
                    if (!SecurityUtil.verifySignature(HomeActivity.this, bundleAssetName)) {
                        metrics.put("result", 0.0);
                        CognitoTrackManager.instance(HomeActivity.this).trackEvent("JS_VALIDATION_RESULT", null, metrics);
                        HomeActivity.this.handleVerficationFailure();
                    } else {
                        metrics.put("result", 1.0);
                        CognitoTrackManager.instance(HomeActivity.this).trackEvent("JS_VALIDATION_RESULT", null, metrics);
                    }
                }
            });
        }
    }

    /**
     * Called from the verification thread, so the dialog is built and shown on the UI thread.
     * Either button finishes the activity. The listener and the hidden cancel button are set
     * through static setters on GeneralAlertDialog after newInstance.
     */
    private void handleVerficationFailure() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(
                    R.string.skz_block_unverified_code_title, R.string.skz_block_unverified_code_message,
                    R.string.skz_ok);
                GeneralAlertDialog.setShowCancelButton(false);

                GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        HomeActivity.this.finish();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        HomeActivity.this.finish();
                    }
                });

                dialog.show(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Applies the theme once, in layers: the gradient first as a base, then a bundled drawable
     * named by the theme, and only if no such drawable exists, an image downloaded from the theme
     * URL. The flag is set before the work, so a failed layer is not retried.
     */
    private void setupBackground() {
        if (mReactInstanceManager != null &&
                mReactInstanceManager.getCurrentReactContext() != null &&
                mReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance() && !hasSetupBackground) {
            ImageView bgView = byId(R.id.background_container);

            hasSetupBackground = true;
            setupBackgroundByGradient(bgView);
            if (!setupBackgroundByImage(bgView)) {
                setupBackgroundByUrl(bgView);
            }
        }
    }

    /**
     * Builds the image URL by resolving the theme base URL's path plus "/assets/theme_images/"
     * plus the image name. For example, a base path "/t" and the name "bg.png" resolve to
     * "/t/assets/theme_images/bg.png" on the same host. Returns true as soon as the download task
     * starts, not when the image has loaded.
     */
    private boolean setupBackgroundByUrl(final ImageView view) {
        String imgResourceName;

        try {
            imgResourceName = ReactStyleManagerModule.getImageUrlByKey("backgroundImage", this);
            if (imgResourceName == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        LanravoModule lanravoModule = LanravoModule.getInstance();
        if (lanravoModule == null) {
            return false;
        }

        Map<String, Object> constants = lanravoModule.getConstants();
        if (constants == null) {
            return false;
        }

        // Read from the React module's constants. A missing or malformed value makes new URL
        // throw, and the catch below returns false.
        String customThemeUrl = (String) constants.get("CUSTOM_THEME_URL");


        URL imgUrl = null;

        try {
            URL baseUrl = new URL(customThemeUrl);
            if (baseUrl == null) {
                return false;
            }

            URI uri = baseUrl.toURI();
            if (uri == null) {
                return false;
            }

            String newPath = uri.getPath() + "/assets/theme_images/" + imgResourceName;
            URI completedURI = uri.resolve(newPath);
            if (completedURI == null) {
                return false;
            }

            imgUrl = completedURI.toURL();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        final URL finalImgUrl = imgUrl;
        if (finalImgUrl == null) {
            return false;
        }

        // Downloads and decodes on a background thread, then sets the bitmap on the UI thread. A
        // failed download or decode leaves the image view unchanged.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                URL url = null;
                try {
                    HttpURLConnection connection =
                            (HttpURLConnection) finalImgUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    return BitmapFactory.decodeStream(input);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // decodeStream returns null when the data is not an image, so the view keeps its
                // background layers.
                if (result != null) {
                    view.setImageBitmap(result);
                }
            }
        }.execute();

        return true;
    }

    /**
     * Looks up a drawable with the theme's image name in this package. getIdentifier returns 0
     * when no such resource exists, and the method then returns false so setupBackground tries the
     * URL. On success the drawable replaces the gradient set just before.
     */
    private boolean setupBackgroundByImage(View view) {
        Resources resources = this.getResources();

        try {

            String imgResourceName = ReactStyleManagerModule.getImageUrlByKey("backgroundImage",
                    this);
            if (imgResourceName == null || imgResourceName.equals("")) {
                return false;
            }
            System.out.println("LOGGING: " + imgResourceName);
            int id = resources.getIdentifier(imgResourceName, "drawable", this.getPackageName());
            if (id == 0) {
                return false;
            }
            view.setBackground(resources.getDrawable(id));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the theme's gradient colors and draws them from top to bottom as the view's
     * background. Any exception returns false, but setupBackground ignores the result.
     */
    private boolean setupBackgroundByGradient(View view) {
        try {
            int[] gradients =
                    ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient", this);
            GradientDrawable gd =
                    new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
            view.setBackgroundDrawable(gd);
            System.out.println("Succesfully setup layout by gradient");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns a JS frame given in dp into pixel layout params, with x and y becoming the left and
     * top margins. For example, a frame x=10, y=20, width=100, height=50 at density 2 gives
     * margins 20 and 40 and a size of 200 by 100 px. The int casts drop any fraction.
     */
    private FrameLayout.LayoutParams getContentViewLayoutParams(ReadableMap frame) {
        float y = PixelUtil.toPixelFromDIP(frame.getDouble("y"));
        float x = PixelUtil.toPixelFromDIP(frame.getDouble("x"));
        float width = PixelUtil.toPixelFromDIP(frame.getDouble("width"));
        float height = PixelUtil.toPixelFromDIP(frame.getDouble("height"));

        ViewGroup.MarginLayoutParams marginLayout =
                new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));

        marginLayout.setMargins((int) x, (int) y, 0, 0);

        return new FrameLayout.LayoutParams(marginLayout);
    }

    /**
     * Shows the claimed-promo dialog, then refreshes the stored user through UserUtils so balances
     * reflect the claim.
     */
    public void showPromoCodeCongrats(ReadableMap promoCodeMap) {
        PromoCode promoCode = PromoCode.createFromReadableMap(promoCodeMap);
        PromoClaimedDialog dialog = PromoClaimedDialog.newInstance(promoCode);
        dialog.show(getSupportFragmentManager(), "claimed");

        UserUtils.updateUser(this);
    }

    /**
     * Entry point for navigation requested by JS. "Stream" only clears the native fragments.
     * "Leagues" resizes the inner content area to the given frame before adding the leaderboard.
     * Cases that touch views directly wrap the work in runOnUiThread.
     */
    public void gotoDestination(String destination, ReadableMap frame, ReadableMap params) {
        final HomeActivity saveContext = this;
        switch (destination) {
            case "Stream":
                clearFragments();
                break;
            case "Store":
                this.clearFragments();
                ReactHomeFragment.gotoStore(STORE_HOME_PAGE);
                break;
            case "Leagues":
                // The layout params are computed on the calling thread and captured by the
                // runnable below. The frame must be non-null for this case.
                FrameLayout.LayoutParams layoutPrams = getContentViewLayoutParams(frame);
                this.clearFragments();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup contentView = byId(R.id.inner_fragment_content);
                        contentView.setLayoutParams(layoutPrams);

                        saveContext.gotoLeagues();
                    }
                });

                break;
            case "Profile":
                Fragment profile;

                // A null params map passes a null id to ProfileFragment.
                if (params == null) {
                    profile = ProfileFragment.newInstance(null);
                } else {
                    // The id may arrive as a string or a number. Any other type, including a
                    // missing key, returns without navigating. For example, the number 42 becomes
                    // "42".
                    ReadableType type = params.getType("user_id");

                    if (type == ReadableType.String) {
                        profile = ProfileFragment.newInstance(String.valueOf(params.getString("user_id")));
                    } else if (type == ReadableType.Number) {
                        profile = ProfileFragment.newInstance(String.valueOf(params.getInt("user_id")));
                    } else {
                        return;
                    }
                }

                navigateTo(profile);
                break;
            case "Ticketz":
                if (LanravoModule.getInstance() != null) {
                    LanravoModule.pushTicketzOTA();
                }
                break;
            case "SideMenu":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LanravoPreferences prefs = LanravoPreferences.instance(saveContext);

                        // The drawer opens on the side given by MenuListener.GRAV, the END side
                        // that onNavItemSelected also closes.
                        int gravity = -1;

                        if (prefs.isPortraitOrientation()) {
                            gravity = MenuListener.GRAV;
                        } else {
                            gravity = Gravity.START;
                            gravity = MenuListener.GRAV;
                        }

                        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
                        dl.openDrawer(gravity);
                    }
                });

                break;
            case "SignIn":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SignInFragment.show(getSupportFragmentManager());
                    }
                });
                break;
            case "EmailVerification":
                navigateTo(new VerifyEmailDialog());
                break;
            case "Deposit":
                // params is converted into the offer for the deposit flow. For PurchaseEntries it
                // is converted into the tournament.
                gotoDeposit(Store.Offer.createFromReadableMap(params));
                break;
            case "PurchaseEntries":
                gotoPurchaseEntries(Tournament.createFromReadableMap(params));
                break;
            default:
                try {
                    // Only classes under com.lanravo. are instantiated. The class needs a public
                    // no-argument constructor, and any failure is logged and ignored.
                    if (destination.startsWith("com.lanravo.")) {
                        Class fragmentClass = Class.forName(destination);
                        Fragment fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                        if (params != null) {
                            setArguments(fragment, params);
                        }
                        navigateTo(fragment);
                    }
                } catch (Exception e) {
                    Timber.d("exception thrown instatiating fragment");
                }
                break;
        }
    }

    /**
     * Keeps a single leaderboard, found by the tag "LEAGUES". It is added, not replaced, into the
     * inner content area and is not put on the back stack. It is tracked so clearFragments removes
     * it, and onResume finds it by the same tag to reload it.
     */
    public void gotoLeagues() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("LEAGUES");

        if (frag != null && frag.isAdded()) {
            return;
        }

        frag = LeaderboardFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.inner_fragment_content, frag, "LEAGUES").commit();

        mPushedFragments.add(frag);
    }

    /**
     * The deposit of a store offer, with the store's stored card and PayPal settings. Pending
     * withdrawal requests are offered for cancelling first; the deposit follows once they are
     * cancelled, and failing or returning to the store leaves the player where they were.
     */
    public void gotoDeposit(final Store.Offer offer) {
        // Requests run one after another: store, then withdrawal requests, then after a
        // cancellation the user. Requires a stored user, because its id is read for the withdrawal
        // request.
        final ApiClient client = ApiClient.getInstance(this);
        client.api().getStore(new Callback<Store>() {
            @Override
            public void success(final Store store, Response response) {
                client.user().getWithdrawalRequests(mPrefs.getUser().getId(), new Callback<WithdrawalRequest[]>() {
                    @Override
                    public void success(WithdrawalRequest[] requests, Response response) {
                        final Fragment deposit = DepositFragment.newInstance(offer, null, store.getStoredCard(), store.getPayPalCredentials());
                        // With no pending withdrawals the deposit screen opens at once.
                        if (requests.length == 0) {
                            navigateTo(deposit);
                            return;
                        }
                        // The deposit only opens after withdrawalsCanceled. A failed or aborted
                        // cancellation leaves the dialog's outcome as the last step.
                        CancelWithdrawalFragment.newInstance(requests, new CancelWithdrawalFragment.CancelWithdrawalListener() {
                            @Override
                            public void withdrawalsCanceled() {
                                // the cancelled amounts are back in the balance that the deposit shows
                                client.user().getUser(new Callback<User>() {
                                    @Override
                                    public void success(User user, Response response) {
                                        mPrefs.updateUser(user);
                                        navigateTo(deposit);
                                    }

                                    // When the user refresh fails, the deposit still opens, with
                                    // the balance stored earlier.
                                    @Override
                                    public void failure(RetrofitError error) {
                                        navigateTo(deposit);
                                    }
                                });
                            }

                            @Override
                            public void withdrawalCancelFailed(WithdrawalRequest failedRequest) {
                            }

                            @Override
                            public void withdrawalCancelAborted() {
                            }
                        }).show(getSupportFragmentManager(), "cancel_withdrawal");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The ticket offers of a tournament's live event; the picked one is bought on
     * PurchaseEntriesFragment with the store's stored card and PayPal settings.
     */
    public void gotoPurchaseEntries(final Tournament tournament) {
        // The store is fetched first, so the stored card and PayPal credentials are ready when a
        // ticket offer is confirmed.
        ApiClient.getInstance(this).api().getStore(new Callback<Store>() {
            @Override
            public void success(final Store store, Response response) {
                PurchaseEntriesDialog dialog = PurchaseEntriesDialog.newInstance(tournament.getLiveEvent());
                dialog.setContect(HomeActivity.this);
                dialog.setPurchaseEntriesListener(new PurchaseEntriesDialog.PurchaseEntriesListener() {
                    @Override
                    public void confirmPurchase(Tournament.LiveEvent.TicketOffer ticketOffer) {
                        navigateTo(PurchaseEntriesFragment.newInstance(ticketOffer, store.getStoredCard(), tournament, store.getPayPalCredentials()));
                    }
                });
                dialog.show(getSupportFragmentManager());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Replaces any existing arguments with a new Bundle built from the map. Numbers are stored as
     * floats, so a receiver reading an int key must use getFloat, and large values lose precision.
     * For example, 16777217 becomes 16777216. Null, map and array values are skipped.
     */
    void setArguments(Fragment fragment, ReadableMap arguments) {
        fragment.setArguments(new Bundle());
        ReadableMapKeySetIterator iterator = arguments.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = arguments.getType(key);

            switch (type) {
                case Boolean:
                    fragment.getArguments().putBoolean(key, arguments.getBoolean(key));
                    break;
                case Number:
                    fragment.getArguments().putFloat(key, (float) arguments.getDouble(key));
                    break;
                case String:
                    fragment.getArguments().putString(key, arguments.getString(key));
                    break;
            }
        }
    }

    /**
     * Returns to the React home screen by removing every tracked fragment.
     */
    public void gotoHome() {
        clearFragments();
    }

    /**
     * commit is asynchronous, so true means the removal was queued. An exception, such as
     * committing after the state was saved, is logged and returns false.
     */
    private boolean removeFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragment == null) {
                return false;
            }

            transaction.remove(fragment);
            transaction.commit();
            return true;
        } catch (Exception e) {
            Timber.w("Clear fragment failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Iterates over a copy because each posted runnable removes entries from mPushedFragments.
     * Each fragment is removed in its own transaction on the UI thread.
     */
    public void clearFragments() {
        Set<Fragment> localCopy = new HashSet<Fragment>(mPushedFragments);
        for (final Fragment f : localCopy) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean removed = removeFragment(f);
                    // A fragment stays in mPushedFragments when removeFragment fails, so a later
                    // clearFragments retries it.
                    if (removed && mPushedFragments.contains(f)) {
                        mPushedFragments.remove(f);
                    }
                }
            });
        }
    }

    /**
     * For fragments shown by other code that clearFragments should also remove.
     */
    public void addPushedFragment(Fragment fragment) {
        mPushedFragments.add(fragment);
    }

    /**
     * Only logs. Nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState");
    }

    /**
     * Replaces the main content with the fragment and adds an unnamed back stack entry, so back
     * pops it. The four animations are enter, exit, pop-enter and pop-exit. The fragment is also
     * tracked for clearFragments.
     */
    @Override
    public void navigateTo(Fragment aFragment) {
        mPushedFragments.add(aFragment);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left, R.anim.slide_in_qtr_left, R.anim.slide_out_right);

        trans.replace(R.id.contents_container, aFragment)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d("OnStart");

        if (isUnityDestroyed()) {
            Timber.d("onStart skip for Unity");
            return;
        }

        // isActive is only set while Unity is alive, because the check above returns early
        // otherwise.
        isActive = true;

        if (!isRegistered) {
            isRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("OnStop");

        if (isUnityDestroyed()) {
            Timber.d("onStop skip for dead Unity");
            return;
        }

        // Runs when the activity stops without a dead Unity host. isActive then goes back to
        // false.
        markMatchesAsSeen();
        isActive = false;
    }

    /**
     * Teardown order: the root view is unmounted first, then the bridge modules and packages are
     * destroyed, and finally the manager gets onHostDestroy and destroy. The static reference is
     * cleared last, and only when it is this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Timber.d("onDestroy");

        if (isUnityDestroyed()) {
            Timber.d("onDestroy skip for dead Unity");
            return;
        }

        mLanravoApi = null;
        mManager = null;
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }

        if (mReactInstanceManager != null) {

            ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
            if(reactContext != null) {
                LanravoModule lanravoModule =
                        reactContext.getNativeModule(LanravoModule.class);
                if(lanravoModule != null) {
                    lanravoModule.destroyModules();
                }
            }

            if(payPalPackage != null) {
                payPalPackage.destroy();
                payPalPackage = null;
            }

            if(extraDimensionsPackage != null) {
                extraDimensionsPackage.destroy();
                extraDimensionsPackage = null;
            }

            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
        if (this == sHomeActivity) {
            sHomeActivity = null;
        }
    }

    /**
     * Only applies when the preferences mark the app as hosted by Unity. Returns true when the
     * Unity activity is null, finishing or destroyed. A non-Unity app always gets false.
     */
    private boolean isUnityDestroyed() {
        LanravoPreferences preferences = LanravoPreferences.instance(this);

        if (preferences.isUnity()) {
            Activity act = UnityUtils.getUnityActivity();
            Timber.d("Unity Activity %s", act);
            if (act == null || act.isFinishing() || act.isDestroyed()) {
                if (act != null) {
                    Timber.d("Activity %s", act.toString());
                    Timber.d("act.isFinishing() %b", act.isFinishing());
                    Timber.d("act.isDestroyed() %b", act.isDestroyed());
                } else {
                    Timber.d("Activity was null, reboot Unity");
                }

                Timber.d("Unity activity broken, return true");
                return true;
            }

            Timber.d("Unity Activity was fetched, continue");

        } else {
            Timber.d("Not A Unity Game");
        }

        return false;
    }

    /**
     * After 300 ms on the main looper, starts the Unity activity, then finishes this one with a
     * fade.
     */
    private void exitLanravoAndRebootUnity() {
        Timber.d("Exit lanravo, start Unity");
        final HomeActivity weakSelf = this;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.d("Exit lanravo runnable, start Unity");
                GameUtils.startUnityActivity(weakSelf);
                weakSelf.finish();
                weakSelf.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 300);
    }

    /**
     * Two independent requests, each storing its result in the global preferences. The track
     * manager is created on the first successful settings fetch. Until then onResume and onPause
     * have no session to resume or pause.
     */
    private void updateGameSettings() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        mLanravoApi.getSettings(new Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] settingCells, Response response) {

                prefGlobal.updateSettings(settingCells);

                if (mCognitoTrackManager == null) {
                    mCognitoTrackManager = CognitoTrackManager.instance(HomeActivity.this);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e("Error getting Game Settings");
            }
        });

        mLanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(this) {
            @Override
            public void success(MoPubAdUnits[] units) {
                prefGlobal.updateMopubAdUnits(units);
            }

            @Override
            public void failure(LanravoError error) {
                Timber.e("Error getting MoPub Settings");
            }
        });
    }

    /**
     * setIntent is not called, so getIntent() in onResume still returns the original intent. A
     * push carried by the new intent is handled here directly.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Timber.d("onNewIntent %s", intent.toString());
        }
        handleLaunchIntent(intent);
    }



    /**
     * Order matters. The Unity check comes first, then React and tracking resume, settings refresh
     * and bus registration. After that the summary fetch, stored pushes and launch-intent handling
     * run, and only then does isActivityFirstCreated turn false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");

        if (isUnityDestroyed()) {
            Timber.d("onResume skip for Unity");
            exitLanravoAndRebootUnity();
            return;
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }

        if (mCognitoTrackManager != null) {
            mCognitoTrackManager.resumeSession();
        }

        updateGameSettings();

        Timber.d("RESUME HOME SCREEN");

        SingletonBus.INSTANCE.register(this);

        SingletonBus.INSTANCE.setPaused(false);

        // For example, on the first resume after onCreate with no match result, the summary is
        // fetched. Later resumes fetch it only when the app has come to the foreground.
        if (didApplicationComeToForeground() || (!hasMatchResult && isActivityFirstCreated)) {
            mManager.fetchSummary(LanravoUserPreferences.instance(this).getUser(), getApplicationContext(), getSupportFragmentManager());
        }

        hasMatchResult = false;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {

            Timber.d(this.getResources().getString(R.string.skz_sign_in_google_services_available));
        } else {
            GooglePlayServicesUtil
                    .getErrorDialog(result, this, GMS_REQUEST);
        }

        // Every stored push is shown as an in-app notification on each resume. The bus is
        // registered after these, so new pushes arrive through onPushAvailable.
        PushMessage[] messages = LanravoPreferences.instance(this).getPushMessages();

        for (PushMessage message : messages) {
            onPushAvailable(message);
        }

        PushRoutingService.PUSH_MESSAGE_BUS.register(this);

        handleLaunchIntent(getIntent());

        isActivityFirstCreated = false;

        // isLaunchStore and tag_balance values "cash" and "z" (any case) open the store tab.
        // "ticketz" opens the ticket screen instead, when the React module exists.
        if ( getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("isLaunchStore", false)) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("cash")) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("z")) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("ticketz")) {
                if (LanravoModule.getInstance() != null) {
                    LanravoModule.pushTicketzOTA();
                }
            }
        }

        // A leaderboard added by gotoLeagues is reloaded so it reflects results from while the
        // activity was paused.
        Fragment leaderboardFrag = getSupportFragmentManager().findFragmentByTag("LEAGUES");
        if(leaderboardFrag != null){
            LeaderboardFragment frag = (LeaderboardFragment) leaderboardFrag;
            frag.reloadHomeLeaderboard();
        }

        handleSaveAccountFlow();
    }

    /**
     * Shows the save-account sheet as a depositor whenever the preferences require it. It runs on
     * every resume while that flag is set.
     */
    public void handleSaveAccountFlow() {
        if (LanravoPreferences.instance(this).shouldForceSaveAccount()) {
            CaptureEmailFragment saveAccount = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.DEPOSITOR);
            saveAccount.show(getSupportFragmentManager(), "SaveAccount");
        }
    }

    /**
     * Sends DisplayWelcomeBack with the current user id to JS. This only happens when the React
     * context has an active catalyst instance and the launch intent has no pending plow type.
     */
    public void checkForWelcomeBack () {
        if (mReactInstanceManager != null &&
                mReactInstanceManager.getCurrentReactContext() != null &&
                mReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance() &&
                !getIntent().hasExtra(PLOW_TYPE)) {

            WritableMap userData = new WritableNativeMap();
            LanravoPreferences prefGlobal = LanravoPreferences.instance(this);

            userData.putString("userId", prefGlobal.getCurrentUserId());

            mReactInstanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("DisplayWelcomeBack", userData);
        }
    }

    /**
     * Parses the deep-link extra. A URI whose host is showStore switches to the store. The extra
     * is removed so the link acts once. Returns the host, or null when there was no extra.
     */
    public String handleDeepLinking () {
        if (getIntent().hasExtra(EXTRA_DEEP_LINK)) {
            Uri deeplink = Uri.parse(getIntent().getExtras().getString(EXTRA_DEEP_LINK));

            if (DEEP_LINK_STORE.equals(deeplink.getHost())) {
                navigateToStore(STORE_CASH_PAGE);
            }

            getIntent().removeExtra(EXTRA_DEEP_LINK);
            return deeplink.getHost();
        }

        return null;
    }

    /**
     * Removes the push extra before navigating, so the next onResume, which passes getIntent()
     * again, does not repeat the navigation.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent != null && intent.hasExtra("pushMessage")) {
            PushMessage push = intent.getParcelableExtra("pushMessage");
            intent.removeExtra("pushMessage");
            navigatePushMessage(push);
        }
    }

    /**
     * First pops back to the home entry, logging an IllegalStateException if the state was already
     * saved. A null message, a null navigation or an empty deepLinkUrl then stops. Navigation
     * values without a case do nothing.
     */
    @Override
    public void navigatePushMessage(PushMessage pushMessage) {

        try {
            getSupportFragmentManager().popBackStackImmediate(HOME, 0);
        }catch(IllegalStateException e){
            Timber.e("Error on checking state");
        }

                if (pushMessage == null || pushMessage.navigation == null || pushMessage.deepLinkUrl.equals("")) {
                    return;
                }

                Uri parsed = Uri.parse(pushMessage.deepLinkUrl);

                switch (pushMessage.navigation) {
                    case "leaderboard":

                        navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
                        break;
                    case "store":
                        navigateHomeToTab(ReactHomeFragment.Tab.STORE);
                        break;
                    case "invite":
                        navigateTo(new FriendsFragment());
                        break;
                    case "trophies":
                        navigateTo(new TrophyHomeFragment());
                        break;
                    case "tournament":
                        navigateHomeToTab(ReactHomeFragment.Tab.PLAY);
                        break;
                    // The promo code comes from the deep link's code query parameter and is sent
                    // to JS as redeemPromoCode. A React context must already exist.
                    case "promo": {
                        String promoCode = parsed.getQueryParameter("code");
                        mReactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("redeemPromoCode", promoCode);
                        break;
                    }
                }
    }

    /**
     * Null before the first onCreate and after the live instance is destroyed.
     */
    public static HomeActivity getHomeActivity() {
        return sHomeActivity;
    }

    /**
     * Receives push messages from PUSH_MESSAGE_BUS while the activity is between onResume and
     * onPause. onResume also calls it directly for stored messages.
     */
    @Subscribe
    public void onPushAvailable(PushMessage aPush) {
        Timber.d("Push: %s", aPush);
        InAppNotification.show(getSupportFragmentManager(), R.id.frame_parent_layout, aPush);
    }

    @Override
    protected void onPause() {
        // Runs on every pause. The steps below mirror onResume, unregistering from both buses and
        // pausing React and the tracking session.
        super.onPause();
        Timber.d("onPause");

        if (isUnityDestroyed()) {
            Timber.d("onPause skip for dead Unity");
            return;
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }

        if (mCognitoTrackManager != null) {
            mCognitoTrackManager.pauseSession();
        }

        SingletonBus.INSTANCE.unregister(this);

        SingletonBus.INSTANCE.setPaused(true);

        PushRoutingService.PUSH_MESSAGE_BUS.unregister(this);
    }

    /**
     * With React dev support on, the menu key opens the React Native developer menu and consumes
     * the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mReactInstanceManager != null && mReactInstanceManager.getDevSupportManager().getDevSupportEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Used to handle all nav drawer item selections. This triggers the specific adding of the proper
     * fragment to show a given item related to an id.
     */
    @Override
    public void onNavItemSelected(int itemId) {
        // Close navigation drawer with check
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The menu drawer sits on the END side, matching MenuListener.GRAV.
        drawer.closeDrawer(GravityCompat.END);

        // Fragments from the menu are tagged with the item id as a string. Choosing the same item
        // again finds the existing one, and it returns at once when that fragment is visible.
        Fragment oldFrag = getSupportFragmentManager().findFragmentByTag(Integer.toString(itemId));
        //Check for a fragment with this id in backstack
        Fragment fragment = null;
        if (oldFrag != null) {
            fragment = oldFrag;
            //Check to see if fragment is already showing, if so then simply return
            if (oldFrag.isVisible()) {
                return;
            }
        } else {
            // Exit leaves the app without touching the back stack.
            if (itemId == R.id.menu_exit) {
                GameUtils.exitLanravo(this);
                return;
            } else if (itemId == R.id.menu_profile) {
                fragment = new ProfileFragment();
            } else if (itemId == R.id.menu_account) {
                fragment = new MyAccountFragment();
            } else if (itemId == R.id.menu_help) {
                fragment = new HelpFragment();
            } else if (itemId == R.id.menu_ticketz) {
                if (LanravoModule.getInstance() != null) {
                    LanravoModule.pushTicketzOTA();

                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
                        getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getSupportFragmentManager().executePendingTransactions();
                    }
                }
            } else if (itemId == R.id.menu_trophies) {
                fragment = new TrophyHomeFragment();
            } else if (itemId == R.id.menu_friends) {
                // Friends is only offered outside virtual-currency-only mode. Otherwise fragment
                // stays null and nothing opens.
                if (!prefs.isVirtualCurrencyOnly()) {
                    fragment = new FriendsFragment();
                }
            }
        }

        if (fragment != null) {

            // Pops the whole back stack first, so the chosen item sits directly above home and a
            // single back returns there.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
                getSupportFragmentManager().popBackStackImmediate(first.getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.contents_container, fragment, Integer.toString(itemId))
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left, R.anim.slide_in_qtr_left, R.anim.slide_out_right);
            // The entry is named after the item id, the same string used as the fragment tag.
            trans.addToBackStack(Integer.toString(itemId));
            trans.commit();
        }
    }

    /**
     * Title changes are ignored on this screen.
     */
    @Override
    public void setTitle(int aStringId) {
    }

    /**
     * Title changes are ignored on this screen.
     */
    @Override
    public void setTitle(CharSequence aTitle) {
    }

    /**
     * Returns to the home tab first, so the fragment is the only screen above home.
     */
    private void navigateToHomeThenFragment(Fragment fragment) {
        navigateHome();

        if (fragment != null) {
            navigateTo(fragment);
        }
    }

    /**
     * Pops to the home entry, logging an IllegalStateException if the state was already saved,
     * then switches the React home screen to the tab.
     */
    public void navigateHomeToTab(ReactHomeFragment.Tab aTab) {

        try {
            getSupportFragmentManager().popBackStackImmediate(HOME, 0);
        }catch(IllegalStateException e){
            Timber.e("Error on checking state");
        }

        ReactHomeFragment.switchToTab(aTab, false);
    }

    /**
     * Switches home to the STORE tab.
     */
    public void navigateToStore(int storeTab) {
        navigateHomeToTab(ReactHomeFragment.Tab.STORE);
    }

    public void navigateHome() {
        navigateHomeToTab(ReactHomeFragment.Tab.HOME);
    }

    /**
     * Starts the tab tutorial in JS and removes the native fragments so the tutorial is visible.
     */
    public void showMainTutorial() {
        LanravoModule.startTabTutorial();
        clearFragments();
    }



    /**
     * With both players given, the replay gets a two-player list in the order one, two. Otherwise
     * it gets only the match.
     */
    public void gotoReplay(Match match, ReadableMap  playerOne, ReadableMap playerTwo) {
        navigateHome();
        if (playerOne != null && playerTwo != null) {
            ArrayList<Player> list = new ArrayList<Player>();
            list.add(Player.createFromReadableMap(playerOne));
            list.add(Player.createFromReadableMap(playerTwo));

            navigateTo(WatchReplayFragment.newInstance(list, match));
        } else {
            navigateTo(WatchReplayFragment.newInstance(match));
        }
    }

    /**
     * Shares a screenshot with the subject and message as text. Nothing is shared when the capture
     * fails. Any exception while sharing is swallowed.
     */
    public void presentShareView(String subject, String message, String url, boolean showScreenshot) {
        File screenshot = takeScreenshot();
        try {
            if (screenshot != null) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                // The authority is the package name plus ".com.lanravo.fileprovider" and must match
                // the provider declared for that package.
                Uri screenshotUri = FileProvider.getUriForFile(this, getPackageName() + ".com.lanravo.fileprovider", screenshot);

                sharingIntent.setType("*/*");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(sharingIntent, "Share image using"));
                // The file is removed when the process exits, not when sharing finishes, because
                // the chooser opens the URI later.
                screenshot.deleteOnExit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Order: visible back-stack monitors first, then native fragments, then React. With exactly
     * one entry left, the pop returns to home, so JS and the badge count are refreshed first. With
     * no entries, React gets the press and calls invokeDefaultOnBackPressed if JS does not handle
     * it.
     */
    @Override
    public void onBackPressed() {
        //Notify back stack monitors (fragments) of the back press
        //if one is handling it, then don't pop fragments
        if (checkBackMonitors()) {
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                homeActivityIsAppearing();
            }

            getSupportFragmentManager().popBackStack();
        } else {
            if(mReactInstanceManager != null) {
                mReactInstanceManager.onBackPressed();
            }else{
                super.onBackPressed();
            }
        }
    }

    /**
     * Notifies JS that home is visible and refreshes the drawer's badge count from the user's
     * profile. Requires a stored user. A failed profile request leaves the badge unchanged.
     */
    public void homeActivityIsAppearing() {
        LanravoModule.sendHomeScreenDidAppear();

        User user = LanravoUserPreferences.instance(this).getUser();
        ApiClient.getInstance(this).user().getUserProfile(user.getId(), new Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
                mMenuDrawerFragment.updateBadgeCount(userProfile);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void markMatchesAsSeen() {
    }

    /**
     * Gives a fragment being popped from the stack a chance to handle back
     * instead of executing the default behavior.
     */
    private boolean checkBackMonitors() {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        // Walks the fragments from the last added to the first. Only visible ones that implement
        // BackStackMonitor are asked, and the first one that returns true stops the walk.
        for (int i = frags.size() - 1; i >= 0; i--) {
            Fragment frag = frags.get(i);
            if (frag != null && frag.isVisible()) {
                if (frag instanceof BackStackMonitor) {
                    if (((BackStackMonitor) frag).onBackPressed()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Shows a progress modal that the delegate dismisses when the ad loads or fails. The JS
     * callback receives false on failure and true after the ad is dismissed.
     */
    public void showInsterstitialForAdUnit(String adUnit,final com.facebook.react.bridge.Callback callback) {
        ProgressModalDialog.show(getSupportFragmentManager());
        MopubEventsDelegate delegate = new MopubEventsDelegate(this);
        delegate.callback = callback;
        AdProviderMoPub.displayAdForUnit(sHomeActivity, adUnit, delegate);
    }

    /**
     * Runs once when the React context is ready. The welcome-back check runs before the plow
     * intent is consumed, so it is suppressed while a plow type is pending.
     */
    public void onReactContextInitialized(ReactContext reactContext) {
        Intent intent = getIntent();
        checkForWelcomeBack();
        // checkForPlowIntent removes PLOW_TYPE as it acts, which also stops checkForWelcomeBack
        // from being suppressed on a later call.
        checkForPlowIntent(intent);
        // The listener is removed so a later context reload does not repeat this work.
        mReactInstanceManager.removeReactInstanceEventListener(this);

        setupBackground();
    }

    /**
     * Serializes the posted match map to JSON, keeping keys with null values, and sends it to JS
     * as DisplayMatchResults. A React context must exist.
     */
    @Subscribe
    public void matchSubmitted(HashMap match) {
        final Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        String json = gson.toJson(match);

        (mReactInstanceManager.getCurrentReactContext()).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("DisplayMatchResults", json);
    }

    @Subscribe
    public void matchSummaryAvailable(MatchSummaryEvent summary) {
        // Each summary event pushes a welcome-back screen on the back stack.
        navigateTo(WelcomeBackFragment.newInstance(summary));
    }

    @Subscribe
    public void matchEventAvailable(MatchEvent event) {
        // A match event re-sends the welcome-back event. That event is only emitted once the plow
        // extra has been removed.
        checkForWelcomeBack();
    }

    private void checkForPlowIntent(Intent intent) {
        if (intent.hasExtra(PLOW_TYPE)) {
            int plowType = intent.getIntExtra(PLOW_TYPE, 0);
            // Removed before acting, so a match event posted at once finds no plow pending.
            intent.removeExtra(PLOW_TYPE);
            // The match comes from the intent as a parcelable and is passed unchanged to the
            // replay, submit or abort call.
            Match match = intent.getParcelableExtra(PLOW_MATCH);
            User user = LanravoUserPreferences.instance(this).getUser();
            // SHOW_REPLAY and SHOW_CUSTOM_REPLAY open the replay; any other plow type than
            // CANCEL_MATCH is a score submission, whose SCORE extra must hold a decimal string.
            if (plowType == SHOW_REPLAY || plowType == SHOW_CUSTOM_REPLAY) {
                navigateTo(WatchReplayFragment.newInstance(intent.<Player>getParcelableArrayListExtra(PLOW_PLAYERS), match));
            } else if (plowType != CANCEL_MATCH) {
                BigDecimal score = new
                        BigDecimal(intent.getStringExtra(SCORE));

                mManager.submit(user, match, score);
            } else {
                mManager.abort(user, match);
            }
        }
    }

    /**
     * Inner class, so it uses the outer activity's fragment manager to dismiss the progress modal.
     * callback receives false when loading fails and true when the shown ad is dismissed.
     */
    class MopubEventsDelegate implements MoPubInterstitial.InterstitialAdListener
    {
        public com.facebook.react.bridge.Callback callback;
        public HomeActivity activity;

        public MopubEventsDelegate(HomeActivity homeActivity) {
            activity = homeActivity;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            // Marks the provider ready, then shows the provider's interstitial only if the loaded
            // one reports ready.
            AdProviderMoPub.readyToDisplayAds = true;
            ProgressModalDialog.dismiss(getSupportFragmentManager());
            if (moPubInterstitial.isReady()) {
                AdProviderMoPub.mInterstitial.show();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            // Clearing activity keeps the dismiss path from finishing a stale activity.
            activity = null;
            Timber.d("Mopub failed to load %s", moPubErrorCode.toString());
            ProgressModalDialog.dismiss(getSupportFragmentManager());
            if (callback != null) {
                callback.invoke(false);
            }

            // Releases the provider's ad after a failure, as the dismiss path does after a shown
            // ad.
            AdProviderMoPub.onDestroy();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            // Cleared once an ad is on screen, so the provider is not treated as holding another
            // ready ad.
            AdProviderMoPub.readyToDisplayAds = false;
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
            // Releases the ad, then after 500 ms finishes the stored activity only when it is no
            // longer the live instance. The JS callback is invoked right away, before that delayed
            // check.
            AdProviderMoPub.onDestroy();


            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sHomeActivity != activity && activity != null) {
                        activity.finish();
                    }

                    activity = null;
                }
            }, 500);

            if (callback != null) {
                callback.invoke(true);
            }
        }
    }

    /**
     * Confirms in a dialog that the password reset request was sent.
     */
    @Override
    public void resetPasswordRequestSent() {
        GeneralAlertDialog dialog =
                GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Captures the window's drawing cache as a JPEG at quality 90 in the cache "lanravo_images"
     * directory; any failure returns null.
     */
    private File takeScreenshot() {
        try {
            View view = getWindow().getDecorView().getRootView();
            // The drawing cache is only enabled around the capture of the root view. The bitmap is
            // taken from it before caching is turned off again.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // Create a temp file to hold the image and return
            File imageFile = null;
            try {
                File lanravoDir = new File(getApplicationContext().getCacheDir(), "lanravo_images");
                if (!lanravoDir.exists()) {
                    lanravoDir.mkdirs();
                }

                // createTempFile adds a unique part between the prefix and ".jpg", so repeated
                // shares do not overwrite each other.
                imageFile = File.createTempFile("Lanravo", ".jpg", lanravoDir);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

            return imageFile;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exposes the support fragment manager to code holding a HomeActivity.
     */
    public FragmentManager getHomeFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Updates header views from the back stack depth: with at most one entry the logo shows,
     * otherwise the title. The constructor applies the current state once and routes back-button
     * clicks to onBackPressed.
     */
    private class StackListener implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
        FragmentManager mManager;
        View mBack;
        View mLogo;
        View mTitle;

        public StackListener(FragmentManager aManager, View aBackButton, View aLogo, View aTitle) {
            mManager = aManager;
            mBack = aBackButton;
            mLogo = aLogo;
            mTitle = aTitle;
            mBack.setOnClickListener(this);
            onBackStackChanged();
        }

        @Override
        public void onClick(View aView) {
            HomeActivity.this.onBackPressed();
        }

        @Override
        public void onBackStackChanged() {
            if (mManager.getBackStackEntryCount() <= 1) {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
            } else {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the drawer on the END side when clicked. GRAV is also used by gotoDestination for
     * "SideMenu".
     */
    private static class MenuListener implements View.OnClickListener {
        public static final int GRAV = Gravity.END;
        DrawerLayout mDrawer;

        public MenuListener(DrawerLayout aDrawer) {
            mDrawer = aDrawer;
        }

        @Override
        public void onClick(View aView) {
            if (mDrawer != null) {

                mDrawer.openDrawer(GRAV);
            }
        }
    }

    /**
     * Handles the success and failure of replay settings.
     */
    private Callback<ReplaySettings> replaySettingsCallback() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        return new Callback<ReplaySettings>() {
            @Override
            public void success(ReplaySettings replaySettings, Response response) {
                Timber.d("Got reply settings");
                Timber.d(replaySettings.toString());
                prefGlobal.updateReplaySettings(replaySettings);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.d("No response for replay settings");
            }
        };
    }

    /**
     * Asks for screen capture only on Lollipop and later, when no permission or stored result
     * exists. The calling thread then blocks until onActivityResult releases the semaphore.
     * onActivityResult runs on the main thread, so the caller must be on another thread.
     */
    public void checkScreenRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !mScreenRecordPermissionsAcquired &&
                LanravoContext.getReplayResultData() == null) {

            mScreenRecordingSemaphore = new Semaphore(0);

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
                    }
                    startActivityForResult(intent, SCREEN_RECORDING_PERMISSION_CODE);
                }
            });

            mScreenRecordingSemaphore.acquireUninterruptibly();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code: PayPal, the billing package's code, screen capture,
        // and the account picker. Everything else goes to the superclass.
        if(requestCode == PAY_PAL_REQUEST_ID) {
            payPalPackage.handleActivityResult(requestCode, resultCode, data);
        } else if(requestCode == 32459) {
            billingPackage.onActivityResult(requestCode,resultCode, data);
        } else if(requestCode == SCREEN_RECORDING_PERMISSION_CODE) {
            // Stores the projection data only when the user allowed capture. The release below
            // runs in every case, so a waiting caller continues after a denial too.
            if (resultCode == Activity.RESULT_OK) {
                LanravoContext.setReplayPermissions(resultCode, data);
            }

            mScreenRecordingSemaphore.release();
        } else if (requestCode == AccountConstants.REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK) {
            //Sign in flow for game specific account
            final LoginUtil util = LoginUtil.getInstance(HomeActivity.this);
            // Takes the chosen account name, looks up its stored credential, and logs in. On
            // success it opens home without the first-time flow. On failure it only logs.
            final String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            final String pwd = AccountAuthController.getInstance(HomeActivity.this).getUserCredential(name);

            util.login(name, pwd, new Runnable() {
                @Override
                public void run() {
                    LoginUtil.launchHomeAfterSignInNoFtue(HomeActivity.this);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    Timber.e("Cannot login");
                }
            }, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isTutorialExists = false;

    /**
     * True when the stored settings contain tutorial_image_url. The settings are read anew on each
     * call.
     */
    public boolean isTutorialExists() {
        LanravoPreferences preferences = LanravoPreferences.instance(this);
        return preferences.getSettings().containsKey("tutorial_image_url");
    }
}
