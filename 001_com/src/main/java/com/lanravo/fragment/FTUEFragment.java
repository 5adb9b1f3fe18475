/*
 * Runs the first-run intro screen. On view creation it either shows slides while it tries to load
 * a full-screen video ad, or goes straight to avatar picking (and sign-in when asked) for users
 * who have seen the intro or asked to sign in. A 9-second timer races the ad load: a loaded ad is
 * shown and puts the state in SHOWING_VIDEO, while a timeout or failure starts the slides with a
 * progress countdown that ends on the avatar screen. While the ad plays, activity lifecycle
 * callbacks let the fragment lay its own header, footer and countdown over the video player
 * activity, with a timer that moves on to WelcomeActivity. The shared state mState, the timer
 * fields, didPause and didSignIn tie these paths together, and doPause cancels the pending timers.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.User;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.BaseVideoPlayerActivity;
import com.lanravo.mopub.mobileads.FTUEInterstitialDelegate;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.react.ReactStyleManagerModule;
import com.lanravo.react.LanravoModule;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.AppUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PickAvatarListener so the avatar fragment can report back through onPickComplete, and
 * ActivityLifecycleCallbacks so it can see the ad player's activity once it registers after the ad
 * loads.
 */
public class FTUEFragment extends Fragment implements PickAvatarFragment.PickAvatarListener,
        Application.ActivityLifecycleCallbacks {
    Button mSignIn;
    Button mBack;
    private CountDownTimer mProgressBarTimer;

    /**
     * Records which path is in charge; the ad callbacks, the progress countdown, onResume and
     * onActivityStopped each check it before acting.
     */
    enum FTUEState {
        INITIALIZED,
        SHOWING_SLIDES,
        SHOWING_VIDEO,
        EDITING_AVATAR,
        SIGN_IN_EXISTING
    }

    /**
     * Stays INITIALIZED until slides, video, avatar or sign-in take over; onInterstitialFailed
     * only starts slides while the state is still this value.
     */
    private FTUEState mState = FTUEState.INITIALIZED;

    /**
     * Milliseconds the ad may take to load before the slides start anyway (9000 ms is 9 s).
     */
    private final long LOAD_AD_TIMEOUT = 9000;
    private LayoutInflater mLayoutInflater;
    /**
     * Non-null only while an ad load is pending; once it is cleared by timeout, pause or failure,
     * a late onInterstitialLoaded returns early and the ad is not shown.
     */
    private TimerTask mLoadAdTimerTask;
    /**
     * Set while the overlay sits on the video player; cleared when it fires or when the overlay's
     * sign-in button cancels it.
     */
    private TimerTask mVideoTimer;
    /**
     * Created in setupSlideFragment; the delayed runnable in launchSlideFragment calls
     * startSlideShow on it, so it must exist before slides are launched.
     */
    private FTUESlideFragment mSlideFragment;
    private boolean mSignInExisting;
    private LanravoUserPreferences mPrefs;

    /**
     * Elapsed-realtime stamp taken when the ad is requested, used only to log how long loading
     * took.
     */
    private long mStartLoadTime;
    private final String PHONE_LANDSCAPE_AD_UNIT_KEY = "AndroidPhone_landscape";
    private final String PHONE_PORTRAIT_AD_UNIT_KEY = "AndroidPhone_portrait";
    private final String TABLET_LANDSCAPE_AD_UNIT_KEY = "AndroidTablet_landscape";
    private final String androidTabletPortrait = "AndroidTablet_portrait";
    private ProgressBar mProgressBar;
    /**
     * Checked before the timeout and no-ad paths launch the slides, so slides are not launched
     * while it is true.
     */
    private boolean slideFragmentLoaded;
    private static String otaBasePackageURL = "";
    private static String customThemeURL = "";

    private Context mContext;
    /**
     * Set by doPause so onResume knows the slides were interrupted and must be restarted.
     */
    private boolean didPause;
    private boolean hasSetupBackground;
    private LanravoPreferences globalPref;
    /**
     * Set by either sign-in button so the progress countdown's onFinish does not open the avatar
     * screen over sign-in.
     */
    private boolean didSignIn = false;

    /**
     * Caches the context and both preference stores that the later setup steps read;
     * ADJUST_NOTHING keeps the layout from resizing when a keyboard opens, and onDestroy switches
     * the mode to ADJUST_PAN.
     */
    public void onCreate(Bundle aSavedState) {
        super.onCreate(aSavedState);

        mContext = this.getContext();
        mPrefs = LanravoUserPreferences.instance(getActivity());
        globalPref = LanravoPreferences.instance(getActivity());

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        );
    }

    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        mLayoutInflater = aInflater;

        // Initialize Root View
        ViewGroup rootView = (ViewGroup) aInflater.inflate(R.layout.skz_fragment_ftue_intro, aContainer,
                false);

        // Only the presence of this extra matters, not its value; the overlay's sign-in button
        // sets it when it reopens WelcomeActivity.
        mSignInExisting = getActivity().getIntent().hasExtra("lanravo.sign_in_existing");

        // Set up the footer, header and progress bar
        setupFTUEIntroFooterBar(rootView);
        setupFTUEIntroHeaderBar(rootView);
        setupFTUEIntroProgressBar(rootView);

        // mBack is assigned inside setupFTUEIntroFooterBar, so that call must run first;
        // setupFTUETheme then recolours views the header step has already filled.
        setBackButtonVisibility(mBack, globalPref);
        setupFTUETheme(rootView, getContext());

        return rootView;
    }

    public void onViewCreated(View aView, Bundle aSavedState) {
        FragmentActivity fa = getActivity();
        getFragmentManager();

        AdProviderMoPub.onDestroy();

        // Start Intro or Avatar
        // If user hasn't seen the FTUE yet
        if (!mSignInExisting && !mPrefs.hasSeenFTUEIntro()) {
            setupSlideFragment();
            setupInterstitialDelegate();
        } else {
            // Clear out any saved users
            LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(fa);
            lanravoDBHelper.clearDBOnExists();

            launchAvatarScreen();
        }

        if (mSignInExisting) {
            launchSignIn();
        }

        // Runs after the content choice because it looks the background view up through getView(),
        // which is only available once onCreateView has returned.
        setupBackground();
    }

    /**
     * The sign-in fragment is added by tag only, with no container id, and goes on the back stack.
     * doPause then stops the ad timeout and the slide countdown so neither can move the screen on
     * behind sign-in.
     */
    protected void launchSignIn() {
        mState = FTUEState.SIGN_IN_EXISTING;

        CognitoTrackManager.instance(getContext()).trackEvent("LANRAVO_INTRO_EXISTING_USER");

        // Add SignInFragment
        SignInFragment frag = new SignInFragment();
        getFragmentManager().beginTransaction()
                .add(frag, "SKZ_SIGN_IN_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();

        doPause();
    }

    /**
     * The gradient is always applied first as a fallback. A drawable resource then replaces the
     * view's background; if none is found, a downloaded image is set as the view's bitmap on top
     * of the gradient.
     */
    private void setupBackground() {
        ImageView bgView = ViewUtils.byId(getView(), R.id.background_container_ftue);

        setupBackgroundByGradient(bgView);

        boolean success = setupBackgroundByImage(bgView);

        if (!success) {
            success = setupBackgroundByUrl(bgView);
        }

    }

    /**
     * Builds the image address from the custom theme base URL and downloads it on a background
     * thread. It returns true as soon as the download is scheduled, not when it succeeds; any
     * failure to read the key or build the URL returns false.
     */
    private boolean setupBackgroundByUrl(final ImageView view) {
        String imgResourceName;

        try {
            imgResourceName = ReactStyleManagerModule.getImageUrlByKey("backgroundImage", getContext());
        } catch (Exception e) {
            return false;
        }

        if (imgResourceName == null) {
            return false;
        }

        String customThemeUrl = LanravoModule.getCustomThemeURL(getContext());

        URL imgUrl = null;

        try {
            URL baseUrl = new URL(customThemeUrl);
            URI uri = baseUrl.toURI();
            String newPath = uri.getPath() + "/assets/theme_images/" + imgResourceName;
            // Resolving an absolute path keeps the scheme and host and replaces the path. For
            // example, base path "/theme" and name "bg.png" give
            // "/theme/assets/theme_images/bg.png".
            URI completedURI = uri.resolve(newPath);

            imgUrl = completedURI.toURL();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        final URL finalImgUrl = imgUrl;

        // The network read runs in doInBackground; onPostExecute runs on the main thread. Any
        // exception or an undecodable stream yields null, which leaves the view unchanged.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                URL url = null;

                try {
                    HttpURLConnection connection = (HttpURLConnection) finalImgUrl.openConnection();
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
                if (view == null || result == null) {
                    return;
                }

                view.setImageBitmap(result);
            }
        }.execute();

        return true;
    }


    /**
     * Treats the theme's background name as a drawable resource in the app package; getIdentifier
     * returns 0 for an unknown name, and that, an empty name or any exception returns false so the
     * URL path is tried.
     */
    private boolean setupBackgroundByImage(View view) {
        Resources resources = getResources();

        try {
            String imgResourceName = ReactStyleManagerModule.getImageUrlByKey("backgroundImage", mContext);

            if (imgResourceName == null || imgResourceName.equals("")) {
                return false;
            }

            System.out.println("LOGGING: " + imgResourceName);

            int id = resources.getIdentifier(imgResourceName, "drawable", getContext().getPackageName());

            if (id == 0) {
                return false;
            }

            view.setBackground(resources.getDrawable(id));

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads a colour array from the theme and paints it top to bottom; any exception, such as a
     * missing key, is printed and gives false.
     */
    private boolean setupBackgroundByGradient(View view) {
        int[] gradients;
        try {
            gradients = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient", mContext);
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, gradients);
            view.setBackgroundDrawable(gd);
            System.out.println("Succesfully setup layout by gradient");

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

        /* THEME STUFF FOR CUSTOM THEMES */
        private static void setupFTUETheme(ViewGroup view, Context context) {
            int viewPrimaryColor = ReactStyleManagerModule.getColorForConstant("viewPrimaryColor",
                context.getApplicationContext());
            int textColorPrimary = ReactStyleManagerModule.getColorForConstant("textColorPrimary",
                context.getApplicationContext());
            String fontSecondary = ReactStyleManagerModule.getFontForConstant("fontSecondary",
                context.getApplicationContext());
        String fontRegular = ReactStyleManagerModule.getFontForConstant("fontRegular", context.getApplicationContext());

        // Setup bottom buttons
        Button signInButton = ViewUtils.byId(view, R.id.skz_ftue_sign_in_btn);
        Button backButton = ViewUtils.byId(view, R.id.skz_ftue_back_btn);

        GradientDrawable gradientDrawable = (GradientDrawable) signInButton.getBackground();
        // A 1-pixel border in the primary text colour.
        gradientDrawable.setStroke(1, textColorPrimary); // color is the color of border

        signInButton.setTextColor(textColorPrimary);

        GradientDrawable gradientDrawable2 = (GradientDrawable) backButton.getBackground();
        gradientDrawable2.setStroke(1,textColorPrimary); // color is the color of border

        backButton.setTextColor(textColorPrimary);

        // Setup action bar and app icon
        ImageView ftueGameLogo = ViewUtils.byId(view, R.id.ftue_game_logo);

        GradientDrawable gradientDrawableIcon = (GradientDrawable) ftueGameLogo.getBackground();
        gradientDrawableIcon.setStroke(1, textColorPrimary); // color is the color of border


        ViewGroup footer = ViewUtils.byId(view, R.id.skz_fragment_ftue_intro_footer);
        footer.setBackgroundColor(viewPrimaryColor);

        ViewGroup header = ViewUtils.byId(view, R.id.skz_fragment_ftue_intro_header);
        header.setBackgroundColor(viewPrimaryColor);

        // Modify Fonts for Header
        TextView appName = ViewUtils.byId(view, R.id.ftue_game_name);
        appName.setTextColor(textColorPrimary);

        TextView lanravoText = ViewUtils.byId(view, R.id.ftue_lanravo_text);
        lanravoText.setTextColor(textColorPrimary);

        TextView poweredText = ViewUtils.byId(view, R.id.ftue_powered_text);
        poweredText.setTextColor(textColorPrimary);

        Typeface themedFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                "fonts/" + fontSecondary + ".otf");
        appName.setTypeface(themedFont);

        Typeface themedFontRegular = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                "fonts/" + fontRegular + ".otf");
        signInButton.setTypeface(themedFontRegular);
        backButton.setTypeface(themedFontRegular);



    }

    /**
     * GONE rather than INVISIBLE, so a hidden back button takes no space in the footer.
     */
    private static void setBackButtonVisibility(Button backButton, LanravoPreferences prefs) {
        if (prefs.isExitAllowed()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps the footer buttons in fields. Sign-in sets didSignIn before launching so a running
     * countdown won't finish into the avatar screen; back is handed to the activity's own back
     * handling.
     */
    private void setupFTUEIntroFooterBar(final ViewGroup aContainer) {
        getFragmentManager();

        mSignIn = ViewUtils.byId(aContainer, R.id.skz_ftue_sign_in_btn);
        mBack = ViewUtils.byId(aContainer, R.id.skz_ftue_back_btn);

        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                didSignIn = true;
                launchSignIn();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Applies the bundled logo font, then shows the app's launcher icon with rounded corners and
     * its label. The cast expects the icon to be a BitmapDrawable; any other drawable type throws
     * ClassCastException.
     */
    private void setupFTUEIntroHeaderBar(final ViewGroup aContainer) {
        // Setup LANRAVO logo
        TextView lanravo = ViewUtils.byId(aContainer, R.id.ftue_lanravo_text);
        Typeface custom_lanravo_font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(),
                "fonts/SuiGeneris.ttf");
        lanravo.setTypeface(custom_lanravo_font);

        // Setup powered by text
        TextView powered = ViewUtils.byId(aContainer, R.id.ftue_powered_text);
        Typeface custom_powered_font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(),
                "fonts/SuiGeneris.ttf");
        powered.setTypeface(custom_powered_font);

        Drawable appIcon = getActivity().getPackageManager().getApplicationIcon(getActivity().getApplicationInfo());
        Bitmap iconBitmap = ((BitmapDrawable) appIcon).getBitmap();
        RoundedBitmapDrawable roundedIcon = AppUtils.createRoundCornerBitmap(getActivity(), iconBitmap, 20);
        String appName = getActivity().getPackageManager().getApplicationLabel(getActivity().getApplicationInfo()).toString();

        ImageView ftueGameLogo = ViewUtils.byId(aContainer, R.id.ftue_game_logo);
        TextView ftueGameName = ViewUtils.byId(aContainer, R.id.ftue_game_name);
        ftueGameLogo.setImageDrawable(roundedIcon);
        ftueGameName.setText(appName);
        // Labels of 15 or more characters shrink to text size 20; for example, a 16-character name
        // takes the smaller size.
        if (appName.length() >= 15) {
            ftueGameName.setTextSize(20);
        }
    }

    /**
     * Any stored value other than "" or "false" counts as viewed, so "true" and "1" both return
     * true.
     */
    private boolean isFTUEIntroViewed() {
        String viewed = globalPref.getSetting("ftue.intro.viewed");
        return !"".equals(viewed) && !"false".equals(viewed);
    }

    /**
     * Stores the bar that setupSlideFragment shows, launchAvatarScreen hides and the slide
     * countdown fills.
     */
    private void setupFTUEIntroProgressBar(final ViewGroup aContainer) {
        getActivity();
        getFragmentManager();

        mProgressBar = (ProgressBar)aContainer.findViewById(R.id.skz_ftue_progress_bar);
    }

    // Take this delegate and give it to the Mopubs
    private boolean setupInterstitialDelegate() {
        if (mSignInExisting) {
            return false;
        }

        FTUEInterstitialDelegate delegate = new FTUEInterstitialDelegate() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                // Synchronized because the timeout task runs on a Timer thread. A null task here
                // means the timeout, a pause or a failure already handled things, so the late ad
                // is dropped.
                synchronized (FTUEFragment.this) {
                    Timber.d("FTUE ad loaded in: %.02f",
                            (SystemClock.elapsedRealtime() - mStartLoadTime) / 1000f);
                    if (mLoadAdTimerTask == null) {
                        return;
                    }

                    mLoadAdTimerTask.cancel();
                    mLoadAdTimerTask = null;

                    loadedInterstitial = moPubInterstitial;

                    super.onInterstitialLoaded(moPubInterstitial);

                    ((Application) getActivity().getApplicationContext()).registerActivityLifecycleCallbacks(
                            FTUEFragment.this);

                    // The state changes before show() so onActivityStopped and onResume see
                    // SHOWING_VIDEO while the player is up.
                    if (moPubInterstitial.isReady()) {
                        mState = FTUEState.SHOWING_VIDEO;
                        moPubInterstitial.show(); // This will launch the activity
                    }
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                // Cancels the timeout and starts slides only from INITIALIZED. After a timeout the
                // state is already SHOWING_SLIDES, so a later failure does nothing more.
                if (mLoadAdTimerTask != null) {
                    mLoadAdTimerTask.cancel();
                }
                mLoadAdTimerTask = null;

                if (mState == FTUEState.INITIALIZED) {
                    launchSlideFragment();
                }
            }
        };

        mStartLoadTime = SystemClock.elapsedRealtime();
        MoPubAdUnits[] moPubAdUnits = globalPref.getMopubAdUnits();

        if (moPubAdUnits != null) {
            String unitKey = AdProviderMoPub.getUnitKey("ftue_video", moPubAdUnits,
                    getActivity());

            if (unitKey.length() > 0) {
                AdProviderMoPub.displayAdForUnit(getActivity(), unitKey, delegate);
                // Fires on a Timer thread, so fragment work is posted to the UI thread. For
                // example, an ad loaded at 4000 ms cancels this task, while one still loading at
                // 9000 ms lets it start the slides.
                mLoadAdTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mLoadAdTimerTask = null;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!slideFragmentLoaded) {
                                    launchSlideFragment();
                                }
                            }
                        });
                    }
                };

                new Timer().schedule(mLoadAdTimerTask, LOAD_AD_TIMEOUT);
                return true;
            }
        }

        // Reached when there are no ad units or the unit key is empty; slides start without
        // waiting.
        if (!slideFragmentLoaded) {
            launchSlideFragment();
        }

        mLoadAdTimerTask = null;

        return false;
    }

    @Override
    public void onPickComplete(User aUser) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).navigateHome();
        } else {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Marks the intro as seen so the next onViewCreated takes the avatar path. The avatar fragment
     * replaces whatever is in the shared content container, including the slides, and can be
     * popped with back.
     */
    protected void launchAvatarScreen() {
        mState = FTUEState.EDITING_AVATAR;

        // Clear out any saved users
        LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(getActivity());
        lanravoDBHelper.clearDBOnExists();

        mProgressBar.setVisibility(View.GONE);
        mPrefs.setHasSeenFTUEIntro(true);

        PickAvatarFragment frag = PickAvatarFragment
                .newInstance(R.layout.fragment_pick_avatar, R.drawable.bg_unlocked,
                        true);
        frag.setStartGameOnFinish(true);
        frag.setTargetFragment(this, 0);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction
                .replace(R.id.skz_fragment_content_container, frag,
                        "SKZ_PICK_AVATAR_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows the progress bar and installs the slides, but the slideshow and countdown wait for
     * launchSlideFragment after the ad fails or times out. The back-stack entry is named after the
     * fragment's class.
     */
    private void setupSlideFragment() {
        FragmentActivity fa = getActivity();
        ViewGroup parent = (ViewGroup) fa.findViewById(android.R.id.content);

        mProgressBar.setVisibility(View.VISIBLE);

        mSlideFragment = new FTUESlideFragment();
        mSlideFragment.setTargetFragment(this, 0);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction
                .replace(R.id.skz_fragment_content_container, mSlideFragment,
                        "SKZ_FTUE_SLIDE_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(mSlideFragment.getClass().getName())
                .commit();
    }

    /**
     * "intro.video.length" holds seconds as a string; a missing or non-numeric value throws. The
     * same method drives the overlay's bar, where the state is SHOWING_VIDEO, so its onFinish does
     * not open the avatar screen.
     */
    private void startProgressBarTimer(final ProgressBar progressBar, LanravoPreferences prefs) {
        int totalTime = Integer.valueOf((String) prefs.getSettings().get("intro.video.length"));
        final long LENGTH = totalTime * 1000;

        // Attach the timer
        mProgressBarTimer = new CountDownTimer(LENGTH, 15) {
            @Override
            public void onTick(long millisUntilFinished) {
                long timePassed = LENGTH - millisUntilFinished;
                // Percent elapsed, computed in long. For a length of "30", LENGTH is 30000 ms;
                // after 7500 ms have passed, the value is 100*7500/30000 = 25.
                int value = (int) ((100 * timePassed) / (LENGTH));
                progressBar.setProgress(value);
            }

            @Override
            public void onFinish() {
                if (mState == FTUEState.SHOWING_SLIDES && !didSignIn) {
                    launchAvatarScreen();
                }
            }
        }.start();
    }

    /**
     * Sets SHOWING_SLIDES first so the failure callback and onResume see it, logs the event, then
     * waits 1000 ms on the main looper before starting the countdown and the slideshow together.
     */
    private void launchSlideFragment() {
        mState = FTUEState.SHOWING_SLIDES;
        CognitoTrackManager.instance(this.getContext()).trackEvent("LANRAVO_INTRO_VIDEO_LOAD_FAIL");

        Looper.getMainLooper();
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                startProgressBarTimer(mProgressBar, globalPref);
                mSlideFragment.startSlideShow();
            }
        }, 1000);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * Only slides interrupted by a pause are restarted, and their countdown begins again from
     * zero; video, avatar and sign-in states are left alone.
     */
    public void onResume() {
        super.onResume();

        if (didPause && mState == FTUEState.SHOWING_SLIDES) {
            launchSlideFragment();
        }
    }

    /**
     * Required by ActivityLifecycleCallbacks; this event and the other empty callbacks below need
     * no work.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    // This code makes sure we're hitting the right screen
    public void onActivityStarted(final Activity activity) {
        if (activity instanceof BaseVideoPlayerActivity) {
            // Slap a layer on top
            ViewGroup adView =
                    (ViewGroup) activity.findViewById(android.R.id.content);

            // The overlay and its timers are already in place when the player starts again.
            if (adView.findViewById(R.id.skz_fragment_ftue_intro_header) != null) {
                return;
            }

            // Inflated with no parent, so the root's layout attributes are ignored and addView
            // gives it default layout parameters.
            final ViewGroup rootView = (ViewGroup) mLayoutInflater.inflate(R.layout.skz_fragment_ftue_intro, null, false);
            LanravoPreferences prefs = LanravoPreferences.instance(activity);
            int videoLength = Integer.parseInt((String) prefs.getSettings().get("intro.video.length"));

            Button backButton = (Button) rootView.findViewById(R.id.skz_ftue_back_btn);
            Button signInButton = (Button) rootView.findViewById(R.id.skz_ftue_sign_in_btn);
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.skz_ftue_progress_bar);

            setBackButtonVisibility(backButton, globalPref);
            setupFTUETheme(rootView, getContext());
            startProgressBarTimer(progressBar, globalPref);

            Timer timer = new Timer();
            // Runs on the Timer thread after the video length; IS_BACK_FROM_FTUE tells
            // WelcomeActivity the intro finished.
            mVideoTimer = new TimerTask() {
                @Override
                public void run() {
                    mVideoTimer = null;
                    mPrefs.setHasSeenFTUEIntro(true);
                    Intent i = new Intent(activity, WelcomeActivity.class);
                    i.putExtra("IS_BACK_FROM_FTUE", true);
                    activity.startActivityForResult(i, Lanravo.START_LANRAVO_CODE);
                }
            };

            // Seconds are converted to milliseconds here; a length of 30 schedules the task after
            // 30000 ms.
            timer.schedule(mVideoTimer, videoLength * 1000);

            Button button = ViewUtils.byId(rootView, R.id.skz_ftue_sign_in_btn);

            // Sign-in on the overlay cancels the pending video timer so WelcomeActivity is not
            // also opened when the video ends. It then reopens WelcomeActivity with the extra that
            // onCreateView reads to take the sign-in path.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {

                    didSignIn = true;

                    if (mVideoTimer != null) {
                        mVideoTimer.cancel();
                        mVideoTimer = null;
                    }

                    Intent i = new Intent(activity, WelcomeActivity.class);
                    i.putExtra("lanravo.sign_in_existing", true);
                    activity.startActivityForResult(i, Lanravo.START_LANRAVO_CODE);
                }
            });

            setupFTUEIntroHeaderBar(rootView);

            ViewGroup middleView = (ViewGroup) rootView.findViewById(R.id.skz_fragment_ftue_background);

            if (middleView != null) {
                // Makes the middle area transparent so the video shows between the header and the
                // footer.
                middleView.setBackgroundColor(0x00000000);
            }

            // Added as the last child so it draws above the player's own content.
            adView.addView(rootView, adView.getChildCount());
        }
    }

    /**
     * Cancelling the ad timeout makes a late ad drop out through onInterstitialLoaded's null
     * check, and cancelling the countdown stops it opening the avatar screen while the fragment is
     * hidden. mVideoTimer is not touched here.
     */
    public void doPause() {
        if (mLoadAdTimerTask != null) {
            mLoadAdTimerTask.cancel();
            mLoadAdTimerTask = null;
        }

        if (mProgressBarTimer != null) {
            mProgressBarTimer.cancel();
            mProgressBarTimer = null;
        }

        didPause = true;
    }

    public void onPause() {
        super.onPause();

        doPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the soft-input mode that onCreate changed to ADJUST_NOTHING.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AdProviderMoPub.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Timber.d("onDestroyView");
        AdProviderMoPub.onDestroy();

        // The catch swallows any failure here so view teardown carries on.
        try {
            ((Application) getActivity().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        } catch (Exception e) {

        }
    }

    public void onActivityResumed(Activity aActivity) {

    }

    public void onActivityPaused(Activity aActivity) {

    }

    /**
     * Tears the ad provider down only when the player stops while the video path is active;
     * onActivityDestroyed does so for the player regardless of state.
     */
    public void onActivityStopped(final Activity activity) {
        if (activity instanceof BaseVideoPlayerActivity && mState == FTUEState.SHOWING_VIDEO) {
            AdProviderMoPub.onDestroy();
        }
    }

    public void onActivitySaveInstanceState(Activity aActivity, Bundle bundle) {

    }

    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof BaseVideoPlayerActivity) {
            AdProviderMoPub.onDestroy();
        }
    }
}
