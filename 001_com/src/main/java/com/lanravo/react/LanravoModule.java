/*
 * Bridges a React Native JavaScript layer to the Android host app. Methods marked @ReactMethod are
 * called from JS and mostly forward to the HomeActivity singleton, preferences, API and ad
 * helpers, replying through callbacks or an event bus. getConstants gives JS one map of server and
 * theme URLs, locale, app info and tracking event names. The static emitters go the other way:
 * they send device events to JS through the instance held in sInstance, which the constructor sets
 * and onCatalystInstanceDestroy clears, so they do nothing before construction or after teardown.
 * showCoinShower fetches a coin image and then runs executeCoinShowAnimation, which adds one
 * animated ImageView per coin to the activity's root frame layout.
 */
package com.lanravo.react;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.vizir.rn.paypal.PayPal;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.SingletonBus;
import com.lanravo.fragment.FAQFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.model.Device;
import com.lanravo.model.Match;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.MopubPreloadInterstitialDelegate;
import com.lanravo.push.local.LocalNotificationService;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ExtraDimensionsModule;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @purpose top level module for react native
 * Used as an interface for JS<->Native communication
 */
public class LanravoModule extends ReactContextBaseJavaModule {

    /**
     * Key under which getConstants exposes the OTA base package URL setting to JS.
     */
    public static final String OTA_BASE_PACKAGE_URL = "OTA_BASE_PACKAGE_URL";
    /**
     * Key for the value from getCustomThemeURL, which falls back to the OTA base URL when no
     * custom theme is set.
     */
    public static final String CUSTOM_THEME_URL = "CUSTOM_THEME_URL";
    /**
     * Delegate for the interstitial preloaded by beginLoadingInterstitialForAdUnit;
     * displayPreloadedInterstitialIfLoaded answers false while it is null.
     */
    private MopubPreloadInterstitialDelegate mMopubDelegate;
    /**
     * Account store that keeps passwords per user name; signInUser reads them back from here.
     */
    private AccountAuthController authController;

    /**
     * Latest constructed module, read by the static emitters; it is null before the first
     * construction and after onCatalystInstanceDestroy.
     */
    private static LanravoModule sInstance;


    public LanravoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        authController = AccountAuthController.getInstance(reactContext);
        // Publishing the instance here lets code outside the bridge reach the React context
        // through getInstance.
        sInstance = this;
    }

    /**
     * May return null; every caller in this class checks for that before emitting.
     */
    public static LanravoModule getInstance() {
        return sInstance;
    }

    @Override
    public String getName() {
        // JS looks the module up by this exact name, so renaming it breaks every JS call site.
        return "LanravoModule";
    }

    @ReactMethod
    public void getUserId(Callback errorCallback, Callback successCallback) {
        // The error callback is never invoked; the success callback gets whatever id the
        // preferences currently hold.
        String userId = LanravoPreferences.instance(getReactApplicationContext()).getCurrentUserId();
        successCallback.invoke(userId);
    }

    /* Begin Constants */
    private static final String SERVER_URL = "SERVER_URL";
    public static final String ICON_PATH = "IconPath";
    public static final String GAME_ID = "GameId";
    public static final String APP_NAME = "Name";
    public static final String APP_KEY = "App";
    public static final String LOCALE = "Locale";
    public static final String ORIENTATION = "Orientation";
    public static final String KOCHAVA = "Kochava";
    public static final String IDENTITY_LINK = "IdentityUserId";
    public static final String DEPOSIT = "Deposit";
    public static final String VIRTUAL_PURCHASE = "VirtualPurchase";
    public static final String IDENTITY_LINK_EVENT = "lanravo_userId";
    public static final String DEPOSIT_EVENT = "deposit";
    public static final String VIRTUAL_PURCHASE_EVENT = "virtual_purchase";

    @Override
    public Map<String, Object> getConstants() {
        // Builds a nested map: the server URL, language code, OTA and theme URLs at the top level,
        // plus an App map and a tracking event map.
        ReactApplicationContext ctx = getReactApplicationContext();
        LanravoPreferences prefs = LanravoPreferences.instance(ctx);
        Map<String, Object> constants = new HashMap<>();

        constants.put(SERVER_URL, prefs.getLanravoGameUrl());
        // getLanguage gives a language code such as "en", unlike getLocale below, which passes a
        // display name.
        constants.put(LOCALE, Locale.getDefault().getLanguage());
        String otaBasePackageURL = prefs.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        constants.put(OTA_BASE_PACKAGE_URL, otaBasePackageURL);
        constants.put(CUSTOM_THEME_URL, getCustomThemeURL(ctx));

        Map<String, Object> appInfo = new HashMap<>();
        Resources appResources = ctx.getResources();
        appInfo.put(APP_NAME, getAppLabel(ctx));

        int appIconIdentifier = ctx.getApplicationInfo().icon;
        // An icon id of 0 means the app declares no icon, and getResourceName would throw on it,
        // so IconPath is left out of the map in that case.
        if (appIconIdentifier != 0) {
            String appIconName = appResources.getResourceName(appIconIdentifier);
            // Resource names have the form package:type/entry, so the last piece is the type/entry
            // part; for example, "pkg:mipmap/icon" gives "mipmap/icon".
            String[] pieces = appIconName.split(":");
            appInfo.put(ICON_PATH, pieces[pieces.length - 1]);
        }
        appInfo.put(GAME_ID, prefs.getGameId());
        appInfo.put(ORIENTATION, prefs.getOrientation());
        constants.put(APP_KEY, appInfo);

        // Exposes to JS the same event names that trackEvent compares against.
        Map<String, String> kochava = new HashMap<>();
        kochava.put(IDENTITY_LINK, IDENTITY_LINK_EVENT);
        kochava.put(DEPOSIT, DEPOSIT_EVENT);
        kochava.put(VIRTUAL_PURCHASE, VIRTUAL_PURCHASE_EVENT);
        constants.put(KOCHAVA, kochava);

        return constants;
    }
    /* End Constants */


    public static String getCustomThemeURL(Context context) {
        // A null or empty custom theme setting falls back to the OTA base package URL.
        LanravoPreferences prefs = LanravoPreferences.instance(context);
        String otaBasePackageURL = prefs.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        String customThemeURL = prefs.getSetting(GameSetting.CUSTOM_THEME_URL);
        if (customThemeURL == null || customThemeURL.length() == 0) {
            customThemeURL = otaBasePackageURL;
        }

        // The emulator check runs last, so on an emulator the fixed local development server
        // address wins over any stored setting.
        boolean emulated = AppUtils.isEmulator();
        if (emulated) {
            customThemeURL = "http://10.0.2.2:8081";
        }

        return customThemeURL;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        sInstance = null;
    }

    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // Looks up the app's own package again. A NameNotFoundException leaves applicationInfo
            // null, so the label falls back to "Unknown".
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * grabs a reference for React from outside of the module
     */

    public static void pushTicketzOTA() {
        // Like the other emitters, this one skips the event when the instance or context is missing.
        LanravoModule lanravoModule = getInstance();
        // The payload here is an empty string, while the other emitters in this class send null.
        if (lanravoModule != null && lanravoModule.getReactApplicationContext() != null) {
            lanravoModule.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("DisplayTicketz", "");
        }
    }

    public static void switchToTab(String tabName) {
        // The event is skipped once onCatalystInstanceDestroy has cleared the instance.
        LanravoModule lanravoModule = getInstance();
        if (lanravoModule == null || lanravoModule.getReactApplicationContext() == null) {
            return;
        }
        // This emitter also requires an active catalyst instance before it sends the tab name.
        if (lanravoModule.getReactApplicationContext().hasActiveCatalystInstance()) {
            lanravoModule.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("switchToTab", tabName);
        }
    }

    public static void updateUser() {
        LanravoModule lanravoModule = LanravoModule.getInstance();
        if (lanravoModule != null && lanravoModule.getReactApplicationContext() != null) {
            // Tells JS to refresh its user summary; the event carries no payload.
            lanravoModule.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("UpdateUserSummary", null);
        }
    }

    public static void startTabTutorial() {
        LanravoModule lanravoModule = LanravoModule.getInstance();

        if (lanravoModule != null && lanravoModule.getReactApplicationContext() != null) {
            // Asks JS to begin the tab tutorial; no payload.
            lanravoModule.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("startTabTutorial", null);
        }
    }

    public static void sendUserLogOutEvent() {
        LanravoModule lanravoModule = LanravoModule.getInstance();

        if (lanravoModule != null && lanravoModule.getReactApplicationContext() != null) {
            // Notifies JS that the user logged out; no payload.
            lanravoModule.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("userDidLogOut", null);
        }
    }

    public static void sendHomeScreenDidAppear() {
        LanravoModule lanravoModule = LanravoModule.getInstance();
        if (lanravoModule != null && lanravoModule.getReactApplicationContext() != null) {
            // Notifies JS that the home screen became visible; no payload.
            lanravoModule.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("HomeScreenDidAppear", null);
        }
    }

    public static void resetTutorialsForLogin(Context context) {

        // Marks the match-stream, tab and store tutorials as already viewed in the "lanravo"
        // preferences file, under both store tutorial keys.
        SharedPreferences rnPrefs = context.getSharedPreferences("lanravo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = rnPrefs.edit();

        editor.putBoolean("SKZFTUEMatchStreamTutorialViewed", true);
        editor.putBoolean("SKZFTUETabTutorialViewed", true);

        editor.putBoolean("hasSeenStoreTutorialSKZ", true);
        editor.putBoolean("@@@FTUE@@@hasSeenStoreTutorialSKZ", true);
        // commit writes synchronously, so the flags are saved before the method returns.
        editor.commit();
    }

    @ReactMethod
    public static void setupNotifications() {
        //noop on Android.

    }

    @ReactMethod
    public void setEnabledKeyboardManager(final boolean toggle) {
        // The window's soft input mode has to be changed on the UI thread. The change is posted
        // there and may run after this method returns.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true makes the window resize when the keyboard opens; false leaves the layout
                // unchanged, so the keyboard overlaps content.
                if (toggle) {
                    HomeActivity.getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    HomeActivity.getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        });
    }

    @ReactMethod
    public void doesFileExistAtPath(String filePath, Callback callback) {
        Resources resourceManager = getReactApplicationContext().getResources();
        filePath = filePath.replace(".png", "");
        filePath = filePath.replace("@2x", "");
        filePath = filePath.replace("_SKZ", "");

        // getIdentifier returns 0 when no drawable has that name. The callback receives the
        // existence flag and the stripped name, not the original path.
        int identifier = resourceManager.getIdentifier(filePath, "drawable", getReactApplicationContext().getPackageName());
        boolean exists = identifier == 0 ? false : true;
        callback.invoke(exists, filePath);
    }

    @ReactMethod
    public void showFragment(String fragmentName) {
        try {
            // "Help" shows com.lanravo.fragment.HelpFragment, as gotoDestination does with a full
            // class name; an unknown name is logged and ignored.
            Class fragmentClass = Class.forName("com.lanravo.fragment." + fragmentName + "Fragment");
            // The resolved class name is passed on unchanged, so the fragment name must match a
            // class in com.lanravo.fragment exactly, including case.
            HomeActivity.getHomeActivity().gotoDestination(fragmentClass.getName(), null, null);
        } catch (ClassNotFoundException ex) {
            Timber.d("ClassNotFoundException");
        }

    }

    //BEGIN FRAGMENT FUNCTIONS

    @ReactMethod
    public void showFAQWithPageTitle(String pageTitle) {
        // The starting title is set on the fragment before it is handed to the activity's
        // navigation.
        FAQFragment faqFragment = new FAQFragment();
        faqFragment.setInitialPageTitle(pageTitle);
        HomeActivity.getHomeActivity().navigateTo(faqFragment);
    }

    @ReactMethod
    public void gotoDestination(String destination,
                                ReadableMap currentMatch,
                                ReadableMap currentTableInfo) {

        // Both maps go through as raw ReadableMaps; HomeActivity decides how to read them.
        HomeActivity.getHomeActivity().gotoDestination(destination, currentMatch, currentTableInfo);
    }

    @ReactMethod
    public void gotoHome() {
        HomeActivity.getHomeActivity().gotoHome();
    }

    @ReactMethod
    public void gotoReplay(ReadableMap currentMatch,
                           ReadableMap userResult,
                           ReadableMap opponentResult) {
        // Only the match is converted to a model object; the two result maps are passed on
        // unconverted.
        Match match = Match.createFromReadableMap(currentMatch);

        HomeActivity.getHomeActivity().gotoReplay(match, userResult, opponentResult);
    }

    @ReactMethod
    public void presentShareView(final String subject,
                                 final String message,
                                 final String url,
                                 final boolean shareToFacebook) {
        HomeActivity.getHomeActivity().presentShareView(subject, message, url, shareToFacebook);

    }

    @ReactMethod
    public void showPromoCodeGrantedCongrats(ReadableMap promoData) {
        HomeActivity.getHomeActivity().showPromoCodeCongrats(promoData);
    }

    @ReactMethod
    public void displayWelcomeBackResults(ReadableArray results, ReadableMap totals) {
        // Converts each JS match map to a Match in array order, then posts a single summary event
        // that carries the list and the totals.
        ArrayList<Match> matches = new ArrayList<>();

        for (int i = 0; i < results.size(); i++) {
            ReadableMap match = results.getMap(i);
            Match m = Match.createFromReadableMap(match);
            matches.add(m);
        }

        MatchSummaryEvent matchSummaryEvent = new MatchSummaryEvent();
        // totals must hold cashPrize as a number and zPrize and ticketzPrize as integers. A
        // missing key makes the getter throw before anything is posted.
        matchSummaryEvent.totalCash = totals.getDouble("cashPrize");
        matchSummaryEvent.totalZ = totals.getInt("zPrize");
        matchSummaryEvent.totalTicketz = totals.getInt("ticketzPrize");
        matchSummaryEvent.matches = matches;

        // push event
        SingletonBus.INSTANCE.post(matchSummaryEvent);

    }

    @ReactMethod
    public void getLocale(Callback callback) {
        // This passes the display name of the default language, not a country code.
        callback.invoke(Locale.getDefault().getDisplayLanguage());
    }

    @ReactMethod
    public void resetKeyboardInput(final int reactTagToReset) {
        // The UIBlock is queued on the UI manager and runs on the UI thread with the native view
        // hierarchy, which is where a react tag can be resolved to its view.
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                InputMethodManager imm = (InputMethodManager) HomeActivity.getHomeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    View viewToReset = nativeViewHierarchyManager.resolveView(reactTagToReset);
                    // restartInput makes the input method reset its state for the resolved view.
                    imm.restartInput(viewToReset);
                }
            }
        });
    }

    @ReactMethod
    public void getISOCountries(Callback callback) {

        // Sends the display name of every ISO country code, in the default locale and in the same
        // order as the code array, as {countries: [...]}. The codes themselves are not sent.
        String[] countriesIsoCode = Locale.getISOCountries();
        WritableMap countryMap = Arguments.createMap();
        WritableArray countriesName = Arguments.createArray();

        for (int i = 0; i < countriesIsoCode.length; i++) {

            // A Locale with an empty language and only a country makes getDisplayCountry return
            // just the country's name.
            Locale countryLocale = new Locale("", countriesIsoCode[i]);
            countriesName.pushString(countryLocale.getDisplayCountry());

        }

        countryMap.putArray("countries", countriesName);

        callback.invoke(countryMap);
    }

    @ReactMethod
    public void updateUserBalance(double cashBalance, int zBalance, double ticketzBalance) {
        LanravoUserPreferences prefs = HomeActivity.getHomeActivity().prefs();
        // Sets the cash and Z balances on the cached user object, then writes it back through
        // updateUser.
        User cachedUserObject = prefs.getUser();
        cachedUserObject.setCashBalance(cashBalance);
        cachedUserObject.setZBalance(zBalance);
        prefs.updateUser(cachedUserObject);
    }

    @ReactMethod
    public void isLocationPermissionGranted(Callback callback) {
        LocationUtils locationUtils = new LocationUtils(getReactApplicationContext());
        Timber.d("Location: %B", locationUtils.isLocationManagerEnabled());
        // Answers with isLocationManagerEnabled; the same value is logged first.
        callback.invoke(locationUtils.isLocationManagerEnabled());
    }

    @ReactMethod
    public void handleStoredDeepLink(Callback callback) {
        // The callback receives whatever host string handleDeepLinking returns for the stored
        // link.
        String deepLinkHost = HomeActivity.getHomeActivity().handleDeepLinking();
        callback.invoke(deepLinkHost);
    }

    @ReactMethod
    public void showInterstitialForAdUnit(String adUnit, Callback callback) {
        HomeActivity.getHomeActivity().showInsterstitialForAdUnit(adUnit, callback);
    }

    @ReactMethod
    public void trackEvent(String event, String data) {
        // Deposit and virtual purchase events go to their own senders. Any other event name, not
        // only the identity link name, is sent as an identity link.
        if (event.equals(DEPOSIT_EVENT)) {
            TrackManager.sendDepositAmountEvent(data);
        } else if (event.equals(VIRTUAL_PURCHASE_EVENT)) {
            TrackManager.sendVirtualPurchaseEvent(data);
        } else {
            TrackManager.sendIdentityLinkEvent(data);
        }
    }


    @ReactMethod
    public void updateNativeUser() {
        final Activity activity = HomeActivity.getHomeActivity();
        // Fetches the user asynchronously and caches it on success. A failure is dropped, so the
        // cached user stays as it was.
        ApiClient.getInstance(activity).user().getUser(new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(activity).updateUser(user);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @ReactMethod
    public void fetchDynamicDeviceInfo(Callback callback) {
        // Device info is rebuilt on each call and returned as a WritableMap.
        Device device = Device.getDevice(getReactApplicationContext());
        WritableMap map = device.getMap();
        callback.invoke(map);
    }

    @ReactMethod
    public void beginLoadingInterstitialForAdUnit(String adUnit) {
        // Any existing interstitial is torn down first. A fresh delegate then replaces
        // mMopubDelegate before the new ad unit starts loading.
        AdProviderMoPub.onDestroy();
        mMopubDelegate = new MopubPreloadInterstitialDelegate(HomeActivity.getHomeActivity());
        AdProviderMoPub.displayAdForUnit(HomeActivity.getHomeActivity(), adUnit, mMopubDelegate);
    }

    @ReactMethod
    public void displayPreloadedInterstitialIfLoaded(Callback callback) {

        // Answers false unless both the static interstitial and the delegate exist; otherwise the
        // delegate decides and invokes the callback.
        if (AdProviderMoPub.mInterstitial != null) {
            if (mMopubDelegate != null) {
                mMopubDelegate.displayInterstitialIfLoaded(callback);
            } else {
                callback.invoke(false);
            }
        } else {
            callback.invoke(false);
        }

    }

    /**
     * Orientation value that selects the landscape control-point ranges in
     * executeCoinShowAnimation.
     */
    public static final String LANDSCAPE = "landscape";

    @ReactMethod
    public void showCoinShower(final ReadableMap params) {
        // keep only one ref to context to be referenced within inner class
        final HomeActivity context = HomeActivity.getHomeActivity();

        // The image is fetched asynchronously. The animation runs only if a bitmap arrives, so a
        // missing image shows no coins.
        ReactStyleManagerModule.fetchImageForKey("practiceCurrencyFullIconLargeURI", context, new ReactStyleManagerModule.ImageCompletionHandler() {
            @Override
            public void handleCompletion(Bitmap bitmap) {
                if (bitmap != null) {
                    executeCoinShowAnimation(params, bitmap, context);
                }
            }
        });
    }

    /**
     * Animates coin views from startPoint toward endPoint along quadratic curves; params
     * coordinates and sizes are in dp and are multiplied by density into pixels. Any exception is
     * printed and swallowed, so bad params give no coins, or only some.
     */
    public static void executeCoinShowAnimation(final ReadableMap params, final Bitmap coinImage, final HomeActivity context) {
        try {
            WindowManager wm = context.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            final Random random = new Random();

            ReadableMap endSize = params.getMap("endSize");
            // For example, an endSize width of 30 at density 2 gives 60 px. That value is both the
            // final coin size and the offset subtracted from endPoint.
            final double endSizeWidth = endSize.getDouble("width") * dm.density;

            final FrameLayout animationParentView = (FrameLayout) HomeActivity.getHomeActivity().findViewById(R.id.frame_parent_layout);

            /*Parse Out all the parameters and set defaults if they are not passed in*/
            //------------------------------------------------------------------------

            ReadableMap startPointMap = params.getMap("startPoint");
            final Point startPoint = new Point((int) (startPointMap.getDouble("x") * dm.density), (int) (startPointMap.getDouble("y") * dm.density));

            ReadableMap endPointMap = params.getMap("endPoint");

            ExtraDimensionsModule edm = context.getReactInstanceManager().getCurrentReactContext().getNativeModule(ExtraDimensionsModule.class);
            float statusBarHeight = (float) edm.getConstants().get("STATUS_BAR_HEIGHT");

            // Moves the target up and left by the end size, and up by the status bar height. For
            // example, endPoint (100, 50), density 2, status bar 48 and end size 60 give (140,
            // -8).
            final Point endPoint = new Point((int) (endPointMap.getDouble("x") * dm.density - endSizeWidth), (int) (endPointMap.getDouble("y") * dm.density - statusBarHeight - endSizeWidth));

            /*number of coins, capped at 10; if missing or 0, a random count with 5 <= count <= 10*/
            int coinCount = 0;

            if (params.hasKey("coinCount") && params.getType("coinCount").equals(ReadableType.Number)) {
                // A negative count is kept, and the loop then draws no coins.
                coinCount = params.getInt("coinCount");
                coinCount = Math.min(coinCount, 10);
            }
            if (coinCount == 0) {
                // nextInt(6) yields 0 to 5, giving 5 to 10 coins.
                coinCount = random.nextInt(6) + 5;
            }

            /*Animation the individual ImageView (a single coin) over the duration*/
            for (int x = 0; x < coinCount; x++) {
                /*Create the coin as an Image View*/
                final ImageView coinImageView = new ImageView(context);
                coinImageView.setImageBitmap(coinImage);
                coinImageView.setAlpha(1.0f);

                /*Randomly jitter a few pixels to offset the starting location of the coin*/
                final Point coinCenter = new Point(startPoint.x + (-10 + random.nextInt(30)), startPoint.y + (-10 + random.nextInt(30)));

                final LanravoPreferences prefs = LanravoPreferences.instance(context);
                final Point controlPoint;
                // The control point bends the curve. In landscape it sits 80 to 159 px left and
                // 120 to 199 px up; in portrait it sits 20 to 79 px right and 180 to 239 px up.
                if (prefs.getOrientation().equals(LANDSCAPE)) {
                    controlPoint = new Point(coinCenter.x - (80 + random.nextInt(80)), coinCenter.y - (120 + random.nextInt(80)));
                } else {
                    controlPoint = new Point(coinCenter.x + (20 + random.nextInt(60)), coinCenter.y - (180 + random.nextInt(60)));
                }

                animationParentView.addView(coinImageView);
                coinImageView.setVisibility(View.VISIBLE);

                // Each coin starts 0 to 39 px wider than the end size and is scaled down to it
                // near the end.
                final int startingCoinSize = (int) (endSizeWidth + random.nextInt(40));

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(startingCoinSize, startingCoinSize, Gravity.CENTER);
                coinImageView.setLayoutParams(layoutParams);
                coinImageView.setX(coinCenter.x);
                coinImageView.setY(coinCenter.y);
                coinImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                /*Create the animation path*/
                final Path animationPath = new Path();
                animationPath.moveTo(coinCenter.x, coinCenter.y);
                animationPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
                // setLastPoint pins the path's final point exactly at endPoint.
                animationPath.setLastPoint(endPoint.x, endPoint.y);

                double durationRange;
                // With coinCount at most 10 from above, the range is 0.4 for fewer than 5 coins
                // and 0.6 otherwise.
                if (coinCount < 5) {
                    durationRange = 0.4f;
                } else if (coinCount < 100) {
                    durationRange = 0.6f;
                } else if (coinCount < 500) {
                    durationRange = 1.0f;
                } else if (coinCount < 1000) {
                    durationRange = 1.2f;
                } else {
                    durationRange = 1.5f;
                }
                // Total time in seconds: 0.9, plus 0 to 0.45 at random, plus a stagger that grows
                // with the coin index. For example, 8 coins, x = 3 and nextInt = 4 give 0.9 + 0.2
                // + 0.075 * 3 = 1.325 s.
                float totalDuration = (float) (0.9f + (random.nextInt(10) / 20.0f) + (durationRange / coinCount) * x);


                /*Each coin follows the path, scales up at the start, and near the end
                  of its duration fades out and shrinks toward the end size*/

                final ValueAnimator pathAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                // AnimatorSet.setDuration below applies to each child it holds, so inside the set
                // the path runs for totalDuration.
                pathAnimator.setDuration((long) (1000 * (totalDuration - 0.2)));
                pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    float[] point = new float[2];

                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float val = (Float) animation.getAnimatedValue();
                        // The measure maps progress 0..1 to a distance along the path. getPosTan
                        // writes the x and y at that distance into the point array, which is
                        // reused across updates.
                        PathMeasure pathMeasure = new PathMeasure(animationPath, false);
                        pathMeasure.getPosTan(pathMeasure.getLength() * val, point, null);

                        coinImageView.setX(point[0]);
                        coinImageView.setY(point[1]);
                    }
                });

                final ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f);
                // Starts 0.4 s before the end and lasts 0.4 s, so for 1.325 s the coin fades from
                // 925 ms to 1325 ms.
                fadeOut.setStartDelay((long) (1000 * (totalDuration - 0.4f)));
                fadeOut.setDuration(400); // 0.4 seconds
                fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float val = (Float) animation.getAnimatedValue();
                        coinImageView.setAlpha(val);
                    }
                });

                // Runs straight away for the first 200 ms, growing the coin from 10% to full size.
                ValueAnimator scaleUp = ValueAnimator.ofFloat(0.1f, 1f);
                scaleUp.setDuration(200); // 0.2 seconds
                scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float val = (Float) animation.getAnimatedValue();
                        coinImageView.setScaleX(val);
                        coinImageView.setScaleY(val);
                    }
                });

                // Ratio that shrinks the start size to the end size, for example 60 / 85 ≈ 0.71.
                // It is at most 1, because the start size is never below the end size.
                float scaleValue = (float) (endSizeWidth / startingCoinSize);
                ValueAnimator scaleToMatch = ValueAnimator.ofFloat(1f, scaleValue);
                // Begins 0.6 s before the end and lasts 0.4 s, so it finishes 0.2 s before
                // removal; for 1.325 s it runs from 725 to 1125 ms. With totalDuration at least
                // 0.9 s, it always begins after scaleUp has ended.
                scaleToMatch.setStartDelay((long) (1000 * (totalDuration - 0.6))); // total duration - 0.6 seconds
                scaleToMatch.setDuration(400); // 0.4 seconds
                scaleToMatch.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float val = (Float) animation.getAnimatedValue();
                        coinImageView.setScaleX(val);
                        coinImageView.setScaleY(val);
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // do nothing on start
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the path finishes, the coin is hidden and removed from the parent,
                        // so finished coins do not accumulate in the layout.
                        coinImageView.setVisibility(View.GONE);
                        animationParentView.removeView(coinImageView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // do nothing on cancel
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // do nothing on repeat
                    }
                });
                animatorSet.setDuration((long) (totalDuration * 1000));
                // Eases the path motion in at the start and out at the end.
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.play(pathAnimator);
                animatorSet.start();

                // The fade and the two scale animators run outside the set. Their own start delays
                // count from this same moment.
                fadeOut.start();

                scaleUp.start();

                scaleToMatch.start();

            }
        /*for edge cases such as nullPointer from out of order images, don't do anything*/
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Destroys native modules that hold resources
    public void destroyModules() {
        // Releases the dimensions and payment modules, but only while the bridge has an active
        // instance; either module may be absent.
        ReactApplicationContext reactContext = getReactApplicationContext();

        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            ExtraDimensionsModule edModule = reactContext.getNativeModule(ExtraDimensionsModule.class);
            if (edModule != null) {
                edModule.destroy();
            }

            PayPal paypalModule = reactContext.getNativeModule(PayPal.class);
            if (paypalModule != null) {
                paypalModule.destroy();
            }

        }

    }


    @ReactMethod
    public void launchSignIn() {
        // Opens the sign-in screen through the activity's navigation.
        Fragment signInFragment = new SignInFragment();

        HomeActivity.getHomeActivity().navigateTo(signInFragment);
    }

    @ReactMethod
    public void updateUserPassword(String userName, String password) {
        // Stores the password in the account store under that user name.
        authController.updateAccountPassword(userName, password);
    }

    @ReactMethod
    public void signInUser(String userName) {
        LoginUtil loginUtil = LoginUtil.getInstance(getCurrentActivity());

        // Logs in with the credential stored for this user. The callbacks look up the current
        // activity when they run, not when they are created.
        String pass = authController.getUserCredential(userName);
        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                final Activity activity = getCurrentActivity();

                LoginUtil.launchHomeAfterSignInNoFtue(activity);
            }
        };

        Runnable onFailed = new Runnable() {
            @Override
            public void run() {
                // Shows a fixed failure alert on whichever activity is current when the login
                // fails.
                LoginUtil.getAlertDialog(getCurrentActivity(), "Failed to login").show();
            }
        };

        loginUtil.login(userName, pass, onSuccess, onFailed, true);
    }

    @ReactMethod
    public void scheduleUnfinishedGameNotification(int numMins) {
        LocalNotificationService notifService = new LocalNotificationService(getReactApplicationContext());
        // Converts minutes to seconds; for example, 15 becomes 900.
        notifService.scheduleUnfinishedGameNotification(numMins * 60);
    }

}
