/*
 * Shows a player's profile, either the signed-in user's or another player's given by ID. Once the
 * activity exists it checks the network, then requests the profile and, when no user is cached,
 * the signed-in user as well, through Retrofit callbacks. Two request flags let whichever answer
 * arrives last hide the progress modal and call initProfile, which fills the header and then the
 * rank, ticketz, trophies, streak and record sections. Edit screens and email dialogs report back
 * through the listener methods, and on destroy a HomeActivity host has its leaderboard and React
 * side told to refresh.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.LanravoActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.AccountRequiredDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Leaderboard;
import com.lanravo.model.LeaderboardInfo;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.react.LanravoModule;
import com.lanravo.util.DateUtils;
import com.lanravo.util.NetworkStateListener;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.UserUtils;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;
import com.lanravo.widget.ProfileRecordView;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends BaseHomeFragment implements PickAvatarFragment.PickAvatarListener,
        CaptureEmailFragment.CaptureEmailListener, VerifyEmailDialog.VerifyEmailListener, View.OnClickListener {

  /**
   * Bundle key for the viewed player's ID, also reused as the argument key when the trophy screens
   * are opened.
   */
  private final static String ARG_USER_ID = ".userID";

  /**
   * The signed-in user, either read from preferences in onCreate or fetched by the user callback;
   * initProfile and the rank, trophy and contact code read it.
   */
  private User mUser;
  /**
   * ID of the player whose profile is shown; null means the signed-in user's own profile.
   */
  private String mUserId;
  private UserProfile mProfile;
  /**
   * Each flag is set when its request starts and cleared on success, and each success callback
   * checks the other flag, so only the later of the two answers builds the screen.
   */
  private boolean mRequestingUser;
  private boolean mRequestingProfile;
  private View mRootView;
  private UserApi mUserApi;
  /**
   * Enlarged avatar shown when another player's avatar is tapped; onClick dismisses it.
   */
  private Dialog mAvatarDialog;

  /**
   * Header, body and footer IDs of one section, grouped so setViz can hide the whole section in
   * one call.
   */
  private int[] mTicketzGroup = new int[] {
          R.id.skz_profile_ticketz_header,
          R.id.skz_profile_ticketz_body,
          R.id.skz_profile_ticketz_footer,
  };

  private int[] mRankGroup = new int[] {
          R.id.skz_profile_rank_header,
          R.id.skz_profile_rank_body,
          R.id.skz_profile_rank_footer,
  };

  private int[] mTrophiesGroup = new int[] {
          R.id.skz_profile_trophies_header,
          R.id.skz_profile_trophies_body,
          R.id.skz_profile_trophies_footer,
  };

  private int[] profileRecord = new int[] {
          R.id.skz_profile_record_header,
          R.id.skz_profile_record_body,
          R.id.skz_profile_record_footer,
  };

  /**
   * The activity is captured when the callback is built, so the toast and preferences use it even
   * if the fragment has detached by the time the answer arrives.
   */
  private Callback<User> getUserCallback() {
    final FragmentActivity activity = getActivity();
    return new Callback<User>() {
      @Override
      public void success(User user, Response response) {
        mRequestingUser = false;
        mUser = user;

        // Stores the fetched user so later reads from preferences, such as onAccountSaved, see the
        // same data.
        LanravoUserPreferences.instance(activity).updateUser(mUser);

        // While the profile request is still pending, its callback will do the drawing instead.
        if (!mRequestingProfile) {
          hideProgressModal();
          initProfile();
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        // A failure only hides the modal and shows a toast; the screen is not built.
        hideProgressModal();
        Toast.makeText(activity, "Failed to fetch user info!", Toast.LENGTH_SHORT).show();
      }
    };
  }

  private Callback<UserProfile> getProfileCallback() {
    final FragmentActivity activity = getActivity();
    return new Callback<UserProfile>() {
      @Override
      public void success(UserProfile userProfile, Response response) {
        mRequestingProfile = false;
        mProfile = userProfile;

        // Mirror of the user callback: when the user request is still pending, that callback
        // builds the screen.
        if (!mRequestingUser) {
          hideProgressModal();
          initProfile();
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        hideProgressModal();
        Toast.makeText(activity, "Failed to fetch profile!", Toast.LENGTH_SHORT).show();
      }
    };
  }

  /**
   * A null ID leaves the arguments unset, so onCreate falls back to the stored user and the own
   * profile is shown.
   */
  public static ProfileFragment newInstance(String aUserId) {
    ProfileFragment frag = new ProfileFragment();

    if (aUserId != null) {
      frag.setArguments(new Bundle());
      frag.getArguments().putString(ARG_USER_ID, aUserId);
    }

    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With an ID, mUser stays null here and getUserProfileInfo fetches it; without one, the cached
    // user is used and no user request is made.
    if (getArguments() != null && getArguments().containsKey(ARG_USER_ID)) {
      mUserId = getArguments().getString(ARG_USER_ID);
    } else {
      mUser = LanravoUserPreferences.instance(getActivity()).getUser();
    }
  }

  @Override
  public String getTitle() {
    return getString(R.string.skz_menu_profile);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_profile, container, false);

    ImageView bg = byId(mRootView, R.id.skz_profile_bg);

    // fit() resizes the background to the ImageView's measured size.
    Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);
    return mRootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Requests start here rather than in onCreate, once getActivity() can supply the API client
    // and the callbacks.
    if (NetworkStateListener.isNetworkConnected(getActivity())) {
      getUserProfileInfo();
    } else {
      displayNoInternetDialog();
    }
  }

  private void displayNoInternetDialog() {
    final Activity activity = getActivity();
    // Positive retries the whole fetch, which rechecks the network and can show this dialog again;
    // negative sends the host, cast to HomeActivity, back home.
    GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
      @Override
      public void onDialogPositiveClick(DialogFragment dialog) {
        getUserProfileInfo();
      }

      @Override
      public void onDialogNegativeClick(DialogFragment dialog) {
        ((HomeActivity) activity).navigateHome();
        dialog.dismiss();
      }
    };

    GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(getString(R.string.skz_connection_problem),
        getString(R.string.skz_no_internet_connection), null);
    // Listener and button choices go through static methods of the dialog class, not through this
    // instance, before it is shown.
    GeneralAlertDialog.setListener(listener);
    GeneralAlertDialog.setShowCancelButton(true);
    GeneralAlertDialog.setShowOkButton(false);
    dialog.show(getFragmentManager(), GeneralAlertDialog.TAG);
  }

  private void getUserProfileInfo() {
    if (NetworkStateListener.isNetworkConnected(getActivity())) {
      // The profile flag is raised before the user request is sent, so a fast user answer still
      // sees the profile as pending.
      mRequestingProfile = true;
      // Without an explicit ID, this relies on mUser having been loaded in onCreate.
      String userId = (mUserId != null ? mUserId : mUser.getId());

      mUserApi = ApiClient.getInstance(getActivity()).user();
      mUserApi.getUserProfile(userId, getProfileCallback());

      // Example: opened with another player's ID, mUser is null, so two requests run and both
      // flags start true; opened without an ID, only the profile request runs.
      if (mUser == null) {
        mRequestingUser = true;
        mUserApi.getUser(getUserCallback());
      }

      // The modal is shown after the requests are queued; the callbacks that hide it run later,
      // once the answers arrive.
      showProgressModal();
    } else {
      displayNoInternetDialog();
    }
  }

  /**
   * Called by PickAvatarFragment when editing ends: it pops the edit screen and updates only the
   * changed views instead of rebuilding the profile.
   */
  @Override
  public void onPickComplete(User aUser) {
    getFragmentManager().popBackStack();

    if (aUser != null) {
      mUser = aUser;
    }

    // The username text is replaced only when the new name differs from the one the profile was
    // loaded with.
    if (aUser != null && aUser.getUsername() != null && mProfile != null && !aUser.getUsername().equals(mProfile.getUsername())) {
      TextView username = byId(mRootView, R.id.skz_profile_username);
      username.setText(aUser.getUsername());
    }

    // In every other case, including a null user or avatar URL, an error is logged instead of
    // loading an image.
    if (aUser != null && aUser.getAvatarUrl() != null && mProfile != null && !aUser.getAvatarUrl().equals(mProfile.getUsername())) {
      ImageView avatar = byId(mRootView, R.id.skz_profile_avatar);
      Picasso.with(getActivity()).load(aUser.getAvatarUrl()).into(avatar);
    } else {
      Timber.e("Can't set User Avatar!!!");
    }
  }

  /**
   * Runs once both answers are in, with mProfile set; the own-profile branch and the ticketz check
   * below dereference mUser.
   */
  private void initProfile() {
    // An answer that lands after the player left the screen has nothing to show.
    if (!isAdded()) {
      return;
    }
    TextView username = byId(mRootView, R.id.skz_profile_username);
    username.setText(mProfile.getUsername());

    ImageView avatar = byId(mRootView, R.id.skz_profile_avatar);
    ImageView pencil = byId(mRootView, R.id.skz_profile_username_edit);

    // Picasso loads the avatar asynchronously into the view.
    Picasso.with(getActivity())
            .load(mProfile.getAvatarUrl())
            .into(avatar);

    ImageView flag = byId(mRootView, R.id.skz_profile_flag);

    // With no flag URL the layout's own image stays; a failed load shows the unknown-flag
    // drawable.
    if (mProfile.getFlagUrl() != null) {
      Picasso.with(getActivity())
              .load(mProfile.getFlagUrl())
              .error(R.drawable.ic_flag_unknown)
              .into(flag);
    }

    TextView joined = byId(mRootView, R.id.skz_profile_joined);
    // The join date is formatted in the device's date format and inserted into the string
    // resource.
    joined.setText(getString(R.string.skz_profile_joined,
            DateUtils.toCurrentSystemDateFormat(getActivity(), mProfile.getJoinedDate())));

    TextView taunt = byId(mRootView, R.id.skz_profile_taunt_text);

    // A null or empty shoutout shows the placeholder text.
    if (mProfile.getShoutout() != null && !mProfile.getShoutout().equals("")) {
      taunt.setText(mProfile.getShoutout());
    } else {
      taunt.setText(R.string.skz_no_shout_out_yet);
    }

    // Another player's profile only when an ID was given and it differs from the stored user's ID;
    // passing one's own ID takes the own-profile branch.
    if (mUserId != null && !mUserId.equals(LanravoUserPreferences.instance(getActivity()).getUser().getId())) {
      setViz(View.GONE,
              R.id.skz_profile_avatar_add_btn,
              R.id.skz_profile_taunt_bar_plus,
              R.id.skz_profile_username_edit);

      // Without an avatar URL no tap listener is set, so tapping does nothing.
      if (mProfile.getAvatarUrl() != null) {
        View.OnClickListener listener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mAvatarDialog = new Dialog(getActivity());
            mAvatarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAvatarDialog.setContentView(R.layout.skz_profile_big_avatar);
            ImageView avatar = (ImageView) mAvatarDialog.findViewById(R.id.skz_profile_big_avatar);

            Picasso.with(getSelf().getActivity())
                    .load(mProfile.getAvatarUrl())
                    .into(avatar);

            // A null background drawable removes the dialog window's default frame around the
            // image.
            mAvatarDialog.getWindow().setBackgroundDrawable(null);
            mAvatarDialog.show();
          }
        };
        byIdWithClick(mRootView, R.id.skz_profile_avatar, listener);
      }
    } else {
      setViz(View.VISIBLE,
              R.id.skz_profile_avatar_add_btn,
              R.id.skz_profile_taunt_bar_plus);

      // INVISIBLE rather than GONE keeps the pencil's space in the layout; tapping the avatar or
      // username still opens the editor.
      if (!mUser.getCanUpdateUsername()) {
        pencil.setVisibility(View.INVISIBLE);
      }

      View.OnClickListener modifyAvatarUsername = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getActivity() instanceof LanravoActivity) {
            PickAvatarFragment frag = PickAvatarFragment.newInstance(
                    R.layout.fragment_edit_profile,
                    R.drawable.bg_app,
                    false);
            // The target fragment is what lets PickAvatarFragment call onPickComplete on this
            // instance.
            frag.setTargetFragment(ProfileFragment.this, 0);
            ((LanravoActivity) getActivity()).navigateTo(frag);
          }
        }
      };

      avatar.setOnClickListener(modifyAvatarUsername);
      username.setOnClickListener(modifyAvatarUsername);
      byIdWithClick(mRootView, R.id.skz_profile_username_edit, modifyAvatarUsername);
      byIdWithClick(mRootView, R.id.skz_profile_taunt_bar, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getActivity() instanceof LanravoActivity) {
            ShoutoutsFragment frag = ShoutoutsFragment.newInstance();
            ((LanravoActivity) getActivity()).navigateTo(frag);
          }
        }
      });
    }

    RelativeLayout ticketzLayout = byId(mRootView, R.id.ticketz_layer);

    // Ticketz show only when the signed-in username matches the profile's, ignoring case (e.g.
    // "Sam" and "sam"); otherwise the report link appears instead.
    if (mUser.getUsername().equalsIgnoreCase(mProfile.getUsername())) {
      ticketzLayout.setVisibility(View.VISIBLE);
    } else {
      ticketzLayout.setVisibility(View.GONE);
      initReportLink();
    }

    // Each section reads mProfile, so these run only after the fetch has set it.
    initRank();
    initTicketz();
    initTrophies();
    initStreak();
    initRecord();
  }

  private void hideRank() {
    setViz(View.GONE, mRankGroup);
  }

  /**
   * Gives the inner listener classes this fragment, the same as ProfileFragment.this.
   */
  private ProfileFragment getSelf() {
    return this;
  }

  private void initReportLink() {
    LinearLayout reportLayout = byId(mRootView, R.id.report_layer);
    reportLayout.setVisibility(View.VISIBLE);

    TextView reportLink = byId(mRootView, R.id.skz_profile_report_player);
    reportLink.setText(R.string.skz_report_player);
    // Underlines the link through the text paint rather than a span.
    reportLink.getPaint().setUnderlineText(true);

    byIdWithClick(mRootView, R.id.skz_profile_report_player, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        contactLanravo();
      }
    });
  }

  /**
   * Three-step gate: no email opens AccountRequiredDialog, an unverified email opens
   * VerifyEmailDialog, and only then does the contact screen open with the profile's username;
   * both dialogs call back into onAccountSaved or onEmailVerified, which reload the user and call
   * this again to move to the next step.
   */
  private void contactLanravo() {
    if (TextUtils.isEmpty(mUser.getEmail())) {
      AccountRequiredDialog save = new AccountRequiredDialog();
      save.setTargetFragment(this, 0);
      showDialog(save);
    } else if (!mUser.isEmailVerified()) {
      VerifyEmailDialog verify = new VerifyEmailDialog();
      verify.setTargetFragment(this, 0);
      showDialog(verify);
    } else {
      ContactUsFragment frag = ContactUsFragment.newInstance(mProfile.getUsername());
      navigateTo(frag);
    }
  }

  private void initTicketz() {
    View ticketzGroup = byId(mRootView, R.id.skz_profile_ticketz_group);

    ticketzGroup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only inside HomeActivity: pops this screen, then asks the React module to open the
        // ticketz screen.
        if (getActivity() instanceof HomeActivity) {
          getFragmentManager().popBackStack();
          LanravoModule.pushTicketzOTA();
        }
      }
    });
  }

  /**
   * Rank comes from the profile's leaderboard info first, and from the user's own only when the
   * profile is the user's; a cash rank wins over a Z rank, and neither being positive hides the
   * section.
   */
  private void initRank() {
    if (mUser == null) {
      hideRank();
      return;
    }

    LeaderboardInfo info = null;

    if (mProfile.getLeaderboardInfo() != null) {
      info = mProfile.getLeaderboardInfo();
    } else if (mUser.getUsername().equalsIgnoreCase(mProfile.getUsername())) {
      info = mUser.getLeaderboardInfo();
    }

    if (info == null) {
      setViz(View.GONE, mRankGroup);
      return;
    }

    TextView winningsText = byId(mRootView, R.id.skz_leader_winner_user_winnings);
    TextView rankHeaderTitle = byId(mRootView,R.id.skz_profile_rank_header_title);
    int winningsFmt = R.string.skz_leader_winnings_cash_fmt;
    int rank = 0;
    float winnings = 0;

    // Example: cash rank 0 and Z rank 12 take the next branch, giving the practice or VC-only
    // title, rank 12 and the Z winnings format.
    if (info.getCashRank() > 0) {
      rankHeaderTitle.setText(getString(R.string.skz_profile_pro_league));
      rank = info.getCashRank();
      winnings = (float) info.getCashWinnings();
      // The cash branch clears the winnings text's compound drawables; the Z branch keeps the
      // layout's.
      winningsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    } else if (info.getZRank() > 0) {
      int resId = LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly()
              ? R.string.skz_leaderboard_vc_only
              : R.string.skz_profile_practice_league;
      rankHeaderTitle.setText(getString(resId));
      rank = info.getZRank();
      winnings = info.getZWinnings();
      winningsFmt = R.string.skz_leader_winnings_z_fmt;
    } else {
      setViz(View.GONE, mRankGroup);
      return;
    }

    ImageView medal = byId(mRootView, R.id.skz_profile_rank_medal);
    TextView rankText = byId(mRootView, R.id.skz_profile_rank_text);

    // Since rank is positive here, this covers places 1 to 4: the 1st-place medal is the default
    // and the switch picks the others; the rank text is not set in this branch.
    if (rank < 5) {
      int medalRes = R.drawable.ic_medal_1st_place;

      switch (rank) {
        case 2:
          medalRes = R.drawable.ic_medal_2nd_place;
          break;
        case 3:
          medalRes = R.drawable.ic_medal_3rd_place;
          break;
        case 4:
          medalRes = R.drawable.ic_medal_4th_place;
          break;
      }

      medal.setImageResource(medalRes);
    } else {
      // For a place string such as "23RD", rankLength is 2, so the superscript and one-third size
      // spans cover only the letters "RD".
      int rankLength = Integer.toString(rank).length();
      String rankString = Leaderboard.getPlaceString(getActivity(), rank).toUpperCase();
      SpannableStringBuilder bldr = new SpannableStringBuilder(rankString);
      bldr.setSpan(new SuperscriptSpan(), rankLength, bldr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      bldr.setSpan(new RelativeSizeSpan(0.33f), rankLength, bldr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      rankText.setText(bldr);
    }

    // The winnings float is formatted into whichever resource the branch chose.
    winningsText.setText(getString(winningsFmt, winnings));

    // The header, body and leaderboards button all lead to the leagues tab.
    byIdWithClick(mRootView, R.id.skz_profile_rank_header, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        jumpToLeagues();
      }
    });

    byIdWithClick(mRootView, R.id.skz_profile_rank_body, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        jumpToLeagues();
      }
    });

    byIdWithClick(mRootView, R.id.skz_profile_view_leaderboards_btn, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        jumpToLeagues();
      }
    });
  }

  /**
   * Pops the profile, then switches the home screen to the LEAGUES tab; under any other host it
   * only logs.
   */
  private void jumpToLeagues() {
    if (getActivity() instanceof HomeActivity) {
      getFragmentManager().popBackStack();
      ((HomeActivity) getActivity()).navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
    } else {
      Timber.d("getActivity not HomeActivity, cannot navigate to Tab.RANKINGS !!");
    }
  }

  private void initTrophies() {
    if (mUser == null) {
      setViz(View.GONE, mTrophiesGroup);
      return;
    }

      // The trophy section appears only when at least one trophy has been earned.
      if (mProfile.getTrophiesEarned() > 0) {
        TextView stats = byId(mRootView, R.id.skz_profile_trophies_progress_text);
        stats.setText(getString(R.string.skz_profile_trophies_progress_text,
            mProfile.getTrophiesEarned(), mProfile.getTrophiesTotal()));

        String[] trophies = mProfile.getTrophyCase();
        int[] caseIds = new int[] {
          R.id.skz_profile_trophy_1,
          R.id.skz_profile_trophy_2,
          R.id.skz_profile_trophy_3,
          R.id.skz_profile_trophy_4,
        };

        // Four slots: trophies beyond four are not shown, and empty slots become INVISIBLE so the
        // row keeps its layout.
        for (int i = 0; i < 4; ++i) {
          if (trophies.length > i) {
            ImageView trophyCase = byId(mRootView, caseIds[i]);
            Timber.d("Loading Trophy: %s", trophies[i]);
            Picasso.with(getActivity())
                    .load(trophies[i])
                    .into(trophyCase);
          } else {
            setViz(View.INVISIBLE, caseIds[i]);
          }
        }

        // Example: 3 earned of 40 gives 100 * 3 / 40 = 7.5, which the cast truncates to 7 percent.
        int progress = (int) (100.0f * mProfile.getTrophiesEarned() / mProfile.getTrophiesTotal());
        Timber.d("Trophies Progress: %d / %d => %d%%",
            mProfile.getTrophiesEarned(), mProfile.getTrophiesTotal(), progress);

        ProgressBar pb = byId(mRootView, R.id.skz_profile_trophies_progress);
        pb.setProgress(progress);

        byIdWithClick(mRootView, R.id.skz_profile_view_trophies_btn, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String userId = mUserId != null ? mUserId : mUser.getId();

            // Another player's trophies open GeneralTrophiesFragment, one's own open
            // TrophyHomeFragment; both replace contents_container and add a back stack entry so
            // Back returns here.
            if (mUserId != null && !mUserId.equals(mUser.getId())) {
              GeneralTrophiesFragment fragmentForOtherUser = new GeneralTrophiesFragment();
              fragmentForOtherUser.setArguments(new Bundle());
              fragmentForOtherUser.getArguments().putString(ARG_USER_ID, userId);

              getFragmentManager()
                      .beginTransaction()
                      .replace(R.id.contents_container, fragmentForOtherUser, "trophies")
                      .setCustomAnimations(R.anim.slide_in_right, R.anim.none, R.anim.none, R.anim.slide_out_right)
                      .addToBackStack(null)
                      .commit();
            } else {
              TrophyHomeFragment trophies = new TrophyHomeFragment();
              trophies.setArguments(new Bundle());
              trophies.getArguments().putString(ARG_USER_ID, userId);

              getFragmentManager()
                      .beginTransaction()
                      .replace(R.id.contents_container, trophies, "trophies")
                      .setCustomAnimations(R.anim.slide_in_right, R.anim.none, R.anim.none, R.anim.slide_out_right)
                      .addToBackStack(null)
                      .commit();
            }
          }
        });
      } else {
        setViz(View.GONE, mTrophiesGroup);
      }
  }

  private void initStreak() {
    TextView wins = byId(mRootView, R.id.skz_profile_wins);
    TextView streak = byId(mRootView, R.id.skz_profile_win_streak);

    // Appending "" passes a String; setText with a bare int would treat the number as a resource
    // ID.
    wins.setText(mProfile.getWins() + "");
    streak.setText(mProfile.getWinStreak() + "");
  }

  /**
   * True when the history holds at least one w, l or d in either case, e.g. "NNW" is true and "NN"
   * is false; initRecord checks for null before calling it.
   */
  private boolean checkPvp() {
    return mProfile.getPvpMatchHistory().toLowerCase().contains("w")
           || mProfile.getPvpMatchHistory().toLowerCase().contains("l")
           || mProfile.getPvpMatchHistory().toLowerCase().contains("d");
  }
  
  private void initRecord() {
    final FontTextView title = byId(mRootView, R.id.skz_profile_record_title);
    final ProfileRecordView record = byId(mRootView, R.id.skz_profile_record_view);
    final FontButton button = byId(mRootView, R.id.skz_profile_view_vs_you_btn);

    // By default the record shows recent matches against everyone, with leading N entries trimmed.
    record.setRecord(filterMatchHistory(mProfile.getRecentMatchHistory()));
    // The toggle appears only on another player's profile whose PvP history holds a result;
    // otherwise the button is hidden.
    if (mUser != null && mProfile != null && !mProfile.getId().equals(mUser.getId())
        && mProfile.getPvpMatchHistory() != null && checkPvp()) {

      button.setOnClickListener(new View.OnClickListener() {
        // Toggle state lives in the listener and starts true, so the first tap switches to the PvP
        // history against this user.
        boolean showingVsEveryone = true;

        @Override
        public void onClick(View v) {
          showingVsEveryone = !showingVsEveryone;

          if (showingVsEveryone) {
            title.setText(R.string.skz_profile_vs_everyone);
            button.setText(R.string.skz_profile_view_vs_you);
            record.setRecord(filterMatchHistory(mProfile.getRecentMatchHistory()));
          } else {
            title.setText(R.string.skz_profile_view_vs_you);
            button.setText(R.string.skz_profile_vs_everyone);
            if (mProfile.getPvpMatchHistory() != null) {
              record.setRecord(filterMatchHistory(mProfile.getPvpMatchHistory()));
            }
          }
        }
      });
    } else {
      button.setVisibility(View.GONE);
    }
  }

  /**
   * Each ID must exist in mRootView, so this works only after onCreateView has run.
   */
  private void setViz(int aVisibility, @IdRes int... aViewIds) {
    if (aViewIds != null && aViewIds.length > 0) {
      for (int viewId : aViewIds) {
        byId(mRootView, viewId).setVisibility(aVisibility);
      }
    }
  }

  /**
   * Strips only leading N or n entries: "NNwl" becomes "wl", "NNN" becomes "", and null becomes
   * ""; an N after the first other letter is kept.
   */
  private String filterMatchHistory(String matchHistory) {
    if (matchHistory == null) {
      return "";
    }

    while (matchHistory.length() > 0 && (matchHistory.startsWith("N") || matchHistory.startsWith("n"))) {
      matchHistory = matchHistory.substring(1);
    }

    return matchHistory;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Syncs the stored user through UserUtils whenever the screen pauses.
    UserUtils.updateUser(getActivity());
  }

  @Override
  public void onAccountSaved() {
    // The dialog may have changed the stored user, so it is reloaded before the contact gate runs
    // again.
    mUser = LanravoUserPreferences.instance(getActivity()).getUser();
    contactLanravo();
  }

  @Override
  public void onEmailVerified() {
    mUser = LanravoUserPreferences.instance(getActivity()).getUser();
    contactLanravo();
  }

  @Override
  public void onClick(View v) {
    // Used as a click listener for the enlarged avatar, so it expects mAvatarDialog to have been
    // created.
    mAvatarDialog.dismiss();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Activity activity = getActivity();

    // Only under HomeActivity: reloads the leaderboard in the fragment tagged "LEAGUES" if
    // present, then emits "HomeScreenDidAppear" with no payload to the React JS side.
    if (activity instanceof HomeActivity) {
      Fragment fragment = getFragmentManager().findFragmentByTag("LEAGUES");
      if (fragment != null) {
        ((LeaderboardFragment) fragment).reloadHomeLeaderboard();
      }
      ReactContext context = ((HomeActivity) activity).getReactInstanceManager().getCurrentReactContext();

      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("HomeScreenDidAppear", null);
    }
  }
}
