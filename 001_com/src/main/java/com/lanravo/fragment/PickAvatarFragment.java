/*
 * Lets the user pick an avatar image from the gallery and edit their username, then either starts
 * a first match or ends the flow. The Next button decides the route: avatar upload, username
 * patch, a tournament lookup, or a plain finish. Each network callback hands off to the next step:
 * avatar upload, then username patch, then either fetching tournament categories and launching
 * HomeActivity, or completeFlow, which notifies the listener. mUser, mBitmap and
 * mStartGameOnFinish are shared by all these steps. The progress modal is shown before each
 * request and dismissed in its callbacks.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.react.ReactStyleManagerModule;
import com.lanravo.react.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PickAvatarFragment extends OverlayDialogFragment {

    /**
     * Request code passed to startActivityForResult for the gallery chooser; onActivityResult only
     * handles results carrying this same code.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * Argument keys written by newInstance and read back in onCreateView and onActivityCreated.
     */
    private static final String ARG_LAYOUT_ID = ".layoutID";
    private static final String ARG_BG_ID = ".backgroundID";
    private static final String ARG_FULLSCREEN = ".fullscreen";

    private User mUser;
    private LanravoUserPreferences mPrefs;
    private UserApi mUserApi;
    private ImageView mAvatar;
    private EditText mUsername;
    private Bitmap mBitmap;
    private PickAvatarListener mListener;
    /**
     * Read in onCreateView to pick the touch and background mode, and in the callbacks to choose
     * between starting a match and finishing. It is not stored in the arguments, so
     * setStartGameOnFinish must be called before the view is created.
     */
    private boolean mStartGameOnFinish = false;
    private AccountAuthController mAuthController;
    private String requestTransactionId = UUID.randomUUID().toString();
    private LanravoApi lanravoApi;
    private Tournament minCostTournament;

    public void setStartGameOnFinish(boolean aStartGameOnFinish) {
        mStartGameOnFinish = aStartGameOnFinish;
    }

    /**
     * Stores the layout, background drawable and fullscreen flag in the arguments bundle;
     * onCreateView and onActivityCreated read them from there.
     */
    public static PickAvatarFragment newInstance(@LayoutRes int aLayoutID, @DrawableRes int aBackgroundID,
                                                 boolean aFullscreen) {
        PickAvatarFragment frag = new PickAvatarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, aLayoutID);
        args.putInt(ARG_BG_ID, aBackgroundID);
        args.putBoolean(ARG_FULLSCREEN, aFullscreen);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window for the keyboard so the username field stays visible; onDestroy sets
        // the mode back to ADJUST_NOTHING.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAuthController = AccountAuthController.getInstance(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        mPrefs = LanravoUserPreferences.instance(aActivity);
        mUser = mPrefs.getUser();
        mUserApi = ApiClient.getInstance(aActivity).user();
        lanravoApi = ApiClient.getInstance(aActivity).api();

        // The listener comes only from a target fragment that implements PickAvatarListener;
        // otherwise it stays null and completeFlow only dismisses.
        if (getTargetFragment() instanceof PickAvatarListener) {
            mListener = (PickAvatarListener)getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
                             Bundle aSavedState)
    {
        super.onCreateView(aInflater, aContainer, aSavedState);

        int layoutID = getArguments().getInt(ARG_LAYOUT_ID);
        View result = aInflater.inflate(layoutID, aContainer, false);
        ImageView bg = byId(result, R.id.skz_pick_avatar_bg);

        // In the normal case the background image loads into bg. In match mode the image is hidden
        // and the scroll container drops its background; its touch listener returns true,
        // consuming every touch so the content cannot scroll.
        if (!mStartGameOnFinish) {
            int bgID = getArguments().getInt(ARG_BG_ID);
            Picasso.with(getActivity()).load(bgID).fit().into(bg);
        } else {
            ScrollView container = byId(result, R.id.contents_container);
            container.setBackground(null);
            container.setVerticalScrollBarEnabled(false);
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            bg.setVisibility(View.INVISIBLE);
        }

        mAvatar = byId(result, R.id.skz_avatar);
        mUsername = byId(result, R.id.skz_username);

        Picasso.with(mAvatar.getContext())
                .load(mUser.getAvatarUrl())
                .into(mAvatar);
        mUsername.setText(mUser.getUsername());

        // Users who cannot rename get a disabled field with its compound drawables removed, so no
        // edit icon suggests the name can change.
        if (!mUser.getCanUpdateUsername()) {
            mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUsername.setEnabled(false);
        }

        byIdWithClick(result, R.id.skz_avatar_choose, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(
                        Intent.createChooser(galleryIntent, "Select Picture"),
                        SELECT_PICTURE);
            }
        });

        // Routing: a new bitmap with the same name uploads only the avatar. A changed name must be
        // 3 to 26 characters; for example "ab" (length 2) gets the too-short alert and nothing is
        // sent. A valid changed name uploads the avatar first if one was picked, else patches the
        // name. With no changes, the flow either starts a match or completes.
        byIdWithClick(result, R.id.skz_btn_next, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (LanravoPreferences.instance(getActivity()).isProductionEnvironment()) {
                    TrackManager.initTracker(getActivity().getApplicationContext());
                    TrackManager.sendIdentityLinkEvent(mPrefs.getUser().getId());
                }

                if (mBitmap != null && !hasUpdatedUsername()) {
                    uploadAvatar();
                } else if (hasUpdatedUsername()) {
                    // Checks the raw text length, so spaces count toward both limits.
                    if (mUsername.getText().toString().length() > 26) {
                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_username_length_exceed_limit, false, true);
                        dialog.show(getFragmentManager());
                    } else if (mUsername.getText().toString().length() < 3) {
                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_username_length_too_short, false, true);
                        dialog.show(getFragmentManager());
                    } else if (mBitmap != null) {
                        uploadAvatar();
                    } else {
                        updateUsername();
                    }
                } else if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    completeFlow();
                }
            }
        });
        // Theme colours and fonts apply only to the fragment_pick_avatar layout, since they look
        // up views by ids used in that layout.
        if (layoutID == R.layout.fragment_pick_avatar) {
            setupPickAvatarTheme(result);
        }

        return result;
    }

    private void setupPickAvatarTheme(View result) {
        int viewSecondaryColor = ReactStyleManagerModule.getColorForConstant("viewSecondaryColor", getContext().getApplicationContext());
        ReactStyleManagerModule.getColorForConstant("viewPrimaryColor", getContext().getApplicationContext());
        int textColorSecondary = ReactStyleManagerModule.getColorForConstant("textColorSecondary", getContext().getApplicationContext());
        int textColorPrimary = ReactStyleManagerModule.getColorForConstant("textColorPrimary", getContext().getApplicationContext());
        String fontSecondary = ReactStyleManagerModule.getFontForConstant("fontSecondary", getContext().getApplicationContext());
        String fontPrimary = ReactStyleManagerModule.getFontForConstant("fontPrimary", getContext().getApplicationContext());

        FontTextView changeLabel = byId(result, R.id.you_can_always_change);
        FontTextView pickNameAndAvatar = byId(result, R.id.skz_pick_name_and_avatar);
        Button nextButton = byId(result, R.id.skz_btn_next);
        LinearLayout modal = byId(result, R.id.skz_ftue_modal_bg);
        FrameLayout background = byId(result, R.id.container);

        background.setBackgroundColor(Color.TRANSPARENT);
        modal.setBackgroundColor(viewSecondaryColor);
        pickNameAndAvatar.setTextColor(textColorSecondary);
        mUsername.setTextColor(textColorSecondary);
        nextButton.setTextColor(textColorPrimary);

        // Font names from the style module map to asset files "fonts/<name>.otf"; for example
        // "fontSecondary" resolving to "Foo" loads fonts/Foo.otf.
        Typeface themedSecondaryFont = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/" + fontSecondary + ".otf");
        mUsername.setTypeface(themedSecondaryFont);
        nextButton.setTypeface(themedSecondaryFont);

        Typeface themedPrimaryFont = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/" + fontPrimary + ".otf");
        changeLabel.setTypeface(themedPrimaryFont);
        pickNameAndAvatar.setTypeface(themedPrimaryFont);

        ImageView mArrowImage = (ImageView)result.findViewById(R.id.arrow_ftue);
        mArrowImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bounce));
    }

    /**
     * Compares the stored username with the field text. It stays true after an avatar upload until
     * the username patch succeeds and replaces mUser, which lets the avatar callback chain on to
     * updateUsername.
     */
    private boolean hasUpdatedUsername() {
        return !mUser.getUsername().equals(mUsername.getText().toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fullscreen instances hide the activity chrome; otherwise the host activity's title is
        // set to the profile-edit string.
        if (getArguments().getBoolean(ARG_FULLSCREEN)) {
            setFullscreen(true);
        }else {
            getActivity().setTitle(R.string.skz_profile_edit_title);
            Timber.d("Title: %s", getActivity().getTitle());
        }
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        if (aResultCode == Activity.RESULT_OK && aRequestCode == SELECT_PICTURE) {
            //the selected image data
            if (aData == null) {
                return;
            }

            // centerCrop after resize scales the image to fill 640x640 and trims the overflow. For
            // example, a 1280x960 photo scales to about 853x640 and loses roughly 106 pixels on
            // each side.
            Picasso.with(getActivity()).load(aData.getData()).resize(640, 640)
                    .centerCrop().into(mAvatarTarget);
        }
    }

    /**
     * Kept in a field because Picasso holds targets only weakly; a local target could be collected
     * before the image arrives. onPrepareLoad shows the progress modal, and both outcomes dismiss
     * it.
     */
    private Target mAvatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap aBitmap, Picasso.LoadedFrom aFrom) {
            ProgressModalDialog.dismiss(getFragmentManager());
            mBitmap = aBitmap;
            mAvatar.setImageBitmap(mBitmap);
        }

        @Override
        public void onBitmapFailed(Drawable aDrawable) {
            ProgressModalDialog.dismiss(getFragmentManager());
        }

        @Override
        public void onPrepareLoad(Drawable aDrawable) {
            ProgressModalDialog.show(getFragmentManager());
        }
    };

    private void uploadAvatar() {
        try {
            // The bitmap is written to disk first so it can be sent as a multipart JPEG file; if
            // writing throws, the catch shows the avatar error and no request is made.
            TypedFile imageTypedFile = new TypedFile("image/jpeg", writeBitmapToFile(mBitmap));

            ProgressModalDialog.show(getFragmentManager());
            mUserApi.setAvatar(mUser.getId(), imageTypedFile, getAvatarCallback());
        } catch (IOException e) {
            Timber.e(e, "Failed to upload avatar!");

            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true);
            dialog.show(getFragmentManager());
        }
    }

    private File writeBitmapToFile(Bitmap aBitmap) throws IOException {
        // Uses a fixed name in the app's external pictures directory, so every upload replaces the
        // previous file rather than adding new ones.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "avatar.jpg");

        // overwrite old info
        file.mkdirs();
        file.delete();

        FileOutputStream out = new FileOutputStream(file);
        // JPEG quality 75 on a 0 to 100 scale trades some detail for a smaller upload.
        aBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
        out.flush();
        out.close();

        return file;
    }

    private Callback<User> getAvatarCallback() {
        return new LanravoCallback<User>(getActivity()) {
            @Override
            public void success(User aUser) {
                // The User returned by the upload is ignored. A pending name change chains to
                // updateUsername, match mode starts the match, and otherwise the user is fetched
                // again so the stored copy gets the new avatar.
                if (hasUpdatedUsername()) {
                    updateUsername();
                } else if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    mUserApi.getUser(mUser.getId(), getUserCallback());
                    // The fetch's callback finishes the flow once the fetch returns.
                }
            }

            @Override
            public void failure(LanravoError aError) {
                // The avatar upload showed the progress modal, so a failure dismisses it before
                // showing the error.
                ProgressModalDialog.dismiss(getFragmentManager());
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true);
                dialog.show(getFragmentManager());
            }
        };
    }

    private Callback<User> getUserCallback() {
        return new Callback<User>() {
            @Override
            public void success(User aUser, Response aResponse) {
                // The fresh user replaces both the field and the stored preferences before the
                // modal module is notified and the flow completes.
                mUser = aUser;
                mPrefs.updateUser(aUser);

                ProgressModalDialog.dismiss(getFragmentManager());
                LanravoModule.updateUser();
                completeFlow();
            }

            @Override
            public void failure(RetrofitError aError) {
                // Even when the refresh fails, the flow still completes after showing the error,
                // because the avatar upload itself already succeeded.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_error_updating_user_information, false, true);
                dialog.show(getFragmentManager());

                Timber.e("Failed to update user information after changing avatar");
                ProgressModalDialog.dismiss(getFragmentManager());
                completeFlow();
            }
        };
    }

    private void updateUsername() {
        // Rechecked here because the avatar callback can reach this method. A user who cannot
        // rename gets the once-only alert and the flow stops there.
        if (mUser.getCanUpdateUsername()) {
            UserApi.UserPatch userPatch = new UserApi.UserPatch();
            userPatch.username = mUsername.getText().toString();
            mUserApi.updateUser(mUser.getId(), userPatch, getUpdateUserCallback());
            ProgressModalDialog.show(getFragmentManager());
        } else {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_username_can_change_once, false, true);
            dialog.show(getFragmentManager());
        }
    }

    private Callback<User> getUpdateUserCallback() {
        // The activity and fragment manager are captured when the request is made, not looked up
        // when the response arrives, so the callback does not depend on the fragment still being
        // attached.
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();

        return new Callback<User>() {
            @Override
            public void success(User aUser, Response aResponse) {
                // Called before mUser is replaced, while mUser still holds the old name to pass
                // alongside the new one.
                mAuthController.updateUserName(mUser.getUsername(), aUser.getUsername());
                mUser = aUser;
                mPrefs.updateUser(aUser);

                // In match mode the progress modal stays up; beginFTUEMatch shows it again and
                // joinMatch dismisses it.
                if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    ProgressModalDialog.dismiss(fragmentManager);
                    LanravoModule.updateUser();
                    completeFlow();
                }
            }

            @Override
            public void failure(RetrofitError aError) {
                // Every failure of the patch shows the username-already-exists message. The button
                // options are set through static setters on GeneralAlertDialog before show.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(activity.getString(R.string.skz_username_already_exists));
                GeneralAlertDialog.setShowCancelButton(false);
                GeneralAlertDialog.setShowOkButton(true);
                dialog.show(activity.getSupportFragmentManager());
                ProgressModalDialog.dismiss(fragmentManager);
            }
        };
    }

    private void beginFTUEMatch() {
        ProgressModalDialog.show(getFragmentManager());
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }

    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();

        return new Callback<TournamentCategory[]>() {
            @Override
            public void success(TournamentCategory[] tournamentCategories, Response aResponse) {
                // Only categories whose type equals "z", ignoring case, are scanned. Within each,
                // the fee must be strictly lower to replace the pick, so fees 5, 2, 2 select the
                // first fee-2 tournament. The minimum resets per category, so a later matching
                // category that has tournaments replaces the pick with its own cheapest.
                for (TournamentCategory tournamentCategory: tournamentCategories) {
                    if (tournamentCategory.getType().equalsIgnoreCase("z")) {
                        int minEntranceFee = Integer.MAX_VALUE;

                        for (Tournament tournament: tournamentCategory.getTournaments()) {
                            if(tournament.getZFee() < minEntranceFee){
                                minEntranceFee = tournament.getZFee();
                                minCostTournament = tournament;
                            }
                        }
                    }
                }

                // With no matching tournament, the match is skipped and the flow ends normally
                // instead of launching HomeActivity.
                if (minCostTournament != null) {
                    joinMatch();
                } else {
                    ProgressModalDialog.dismiss(fragmentManager);
                    Timber.e("Can't get Practice tournament!!!");
                    completeFlow();
                }

            }

            @Override
            public void failure(RetrofitError aError) {
                ProgressModalDialog.dismiss(fragmentManager);

                // Positive reissues the same request with a new callback built by this method, so
                // retries can repeat. Negative abandons the match and completes the flow.
                GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment aDialog) {
                        ApiClient.getInstance(activity).api().getTournamentCategories(getTournamentCategoryCallback());
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment aDialog) {
                        completeFlow();
                    }
                };

                Timber.e(aError.getMessage() + " " + aError.getMessage());
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(aError.getMessage());
                GeneralAlertDialog.setListener(listener);
                dialog.show(activity.getSupportFragmentManager());
            }
        };
    }

    /**
     * HomeActivity receives a begin flag and the chosen tournament as GSON JSON under
     * "FTUE_TOURNAMENT", and starts the match from those extras.
     */
    private void joinMatch() {
        ProgressModalDialog.dismiss(getFragmentManager());
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("BEGIN_FTUE_MATCH", true);
        intent.putExtra("FTUE_TOURNAMENT", Lanravo.GSON.toJson(minCostTournament));
        startActivity(intent);

        // Only a WelcomeActivity host is finished, so other hosts remain on the back stack under
        // HomeActivity.
        if (getActivity() instanceof WelcomeActivity) {
            getActivity().finish();
        }
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Only fullscreen instances dismiss themselves. The listener always receives mUser, which
     * holds the refreshed user when a fetch or patch succeeded.
     */
    private void completeFlow() {
        if (isFullscreen()) {
            dismiss();
        }

        if (mListener != null) {
            mListener.onPickComplete(mUser);
        }
    }

    public interface PickAvatarListener {
        void onPickComplete(User aUser);
    }
}
