/*
 * Help screen with rows for resetting tutorials, the game tutorial, contacting support, the FAQ
 * and support messages. onAttach loads the cached user and both preference stores. onCreateView
 * inflates the layout, starts a tournament-category fetch to find the cheapest Z-type tournament
 * whose tutorial image the game tutorial shows, and wires the rows to one shared click listener.
 * onResume refreshes the user from the server to update the support-message row and badge. Contact
 * requests go through contactLanravo, which requires an email and then a verified email before
 * opening the contact screen; the dialog callbacks re-enter it.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.AccountRequiredDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The two listener interfaces let AccountRequiredDialog and VerifyEmailDialog, which target this
 * fragment, report back so the contact check can run again.
 */
public class HelpFragment extends BaseHomeFragment implements
        CaptureEmailFragment.CaptureEmailListener, VerifyEmailDialog.VerifyEmailListener {

    /**
     * Cached signed-in user. onResume replaces it from the server and contactLanravo re-reads it
     * from preferences.
     */
    private User mUser;

    private LanravoUserPreferences preference;
    private LanravoPreferences mPrefs;

    private View mView;

    /**
     * Fragment-manager tag under which the game tutorial dialog is shown.
     */
    public static final String IMAGE_GAME_TAG = "game_image_url";

    /**
     * Cheapest tournament found in a Z-type category. It is null until categories load, and null
     * again after a failed load.
     */
    private Tournament minCostTournament;
    private LanravoApi lanravoApi;

    /**
     * onAttach runs before onCreateView, so mUser and mPrefs are ready when setup and
     * updateSupportMessageState read them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUser = LanravoUserPreferences.instance(activity).getUser();
        preference = LanravoUserPreferences.instance(activity);
        mPrefs = LanravoPreferences.instance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        mView = inflater.inflate(R.layout.fragment_help, container, false);

        // Starts the load on every view creation; the progress modal stays up until the callback
        // hides it.
        getTournaments();

        ImageView bg = byId(mView, R.id.skz_help_bg);
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

        // Uses the cached user first; onResume redraws the row once the server copy arrives.
        updateSupportMessageState();

        setup(mView, R.id.help_reset_tutorial);
        setup(mView, R.id.help_game_tutorial);
        setup(mView, R.id.help_contact);
        setup(mView, R.id.help_faq);
        setup(mView, R.id.help_support_messages);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserApi userApi = ApiClient.getInstance(getActivity()).user();
        // The fresh user is stored in preferences as well, so contactLanravo, which rereads
        // preferences, sees it. A failure is ignored and the cached state stays on screen.
        userApi.getUser(new Callback<User>() {

            @Override
            public void success(User user, Response response) {
                preference.updateUser(user);
                mUser = user;
                updateSupportMessageState();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The game tutorial row is hidden when the settings lack the tutorial image key, and a hidden
     * row never receives the listener. Every other id gets the shared listener.
     */
    public void setup(View view, int id) {
        // Do not allow to show game tutorial if game has no tutorial.
        if (id == R.id.help_game_tutorial
                && !mPrefs.getSettings().containsKey("tutorial_image_url")) {
            view.findViewById(id).setVisibility(View.GONE);
        } else {
            view.findViewById(id).setOnClickListener(mListener);
        }
    }

    /**
     * Updates should show support message and text of helpSupport option on
     * help page
     */
    private void updateSupportMessageState() {
        TextView badgeView = (TextView) mView.findViewById(R.id.help_badge_text);
        // The row appears only when the user flag allows it. The badge shows the unread count only
        // when it is above zero. INVISIBLE keeps the layout space, whereas GONE would not.
        if (mUser.shouldShowSupportMessages()) {
            mView.findViewById(R.id.help_support_messages).setVisibility(View.VISIBLE);
            if (mUser.getUnreadSupportMessageCount() > 0) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(String.valueOf(mUser.getUnreadSupportMessageCount()));
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        } else {
            mView.findViewById(R.id.help_support_messages).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Field initializer, so the listener exists before onCreateView calls setup. One listener
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.help_reset_tutorial) {
                resetTutorial();

            } else if (id == R.id.help_game_tutorial) {
                showGameTutorial();

            } else if (id == R.id.help_contact) {
                contactLanravo();
            }
            else if (id == R.id.help_faq) {
                showFAQ();
            } else if(id==R.id.help_support_messages) {
                showSupportMessages();
            }
            
        }

    };

    /**
     * The ticketz flag is cleared in both preference stores; the other seen flags live only in the
     * user preferences. A confirmation dialog follows.
     */
    private void resetTutorial() {
        preference.setSeenStoreTutorial(false);
        preference.setSeenTicketz(false);
        mPrefs.setSeenTicketz(false);
        preference.setSeenTrophies(false);

        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_help_reset_tutorial_successful, false, true,
                false);
        dialog.show(getFragmentManager());
    }

    private void showFAQ() {
        FAQFragment faqFragment = new FAQFragment();
        // Contact from the FAQ goes through contactLanravo, so the same email checks apply.
        faqFragment.setContactLanraVoListener(new ContactLanraVoListener() {

            @Override
            public void onContactLanraVo() {
                contactLanravo();
            }
        });
        // Target is set so the FAQ screen can reach back to this fragment.
        faqFragment.setTargetFragment(this, 0);
        navigateTo(faqFragment);
    }

    private void showGameTutorial() {
        // Tournaments may not have loaded yet or failed to load
        if (minCostTournament == null) {
            return;
        }
        GameTutorialFragment gameTutorialFragment = new GameTutorialFragment();
        Bundle bundle = new Bundle();
        // The image comes from the cheapest tournament, not from the settings key that setup
        // checked.
        bundle.putString(GameTutorialFragment.PREGAME_TUTORIAL_IMAGE_URL, minCostTournament.getTutorialImageUrl());
        gameTutorialFragment.setArguments(bundle);
        gameTutorialFragment.show(getFragmentManager(), IMAGE_GAME_TAG);
    }

    private void showSupportMessages() {
        navigateTo(SupportMessagesFragment.newInstance());
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    /**
     * The user is reread from preferences so that an email saved or verified since the last load
     * is seen. The check order is: no email opens AccountRequiredDialog, an unverified email opens
     * VerifyEmailDialog, and only a verified email reaches the contact screen.
     */
    private void contactLanravo() {
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        if (TextUtils.isEmpty(mUser.getEmail())) {
            AccountRequiredDialog save = new AccountRequiredDialog();
            save.setTargetFragment(this, 0);
            showDialog(save);
        } else {
            if (!mUser.isEmailVerified()) {
                VerifyEmailDialog verify = new VerifyEmailDialog();
                verify.setTargetFragment(this, 0);
                showDialog(verify);
            } else {
                navigateTo(ContactUsFragment.newInstance());
            }
        }
    }

    /**
     * Re-entering the check means that a newly saved but unverified email moves on to the verify
     * dialog.
     */
    @Override
    public void onAccountSaved() {
        contactLanravo();
    }

    @Override
    public void onEmailVerified() {
        contactLanravo();
    }

    private void getTournaments() {
        showProgressModal();
        lanravoApi = ApiClient.getInstance(getActivity()).api();
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }

    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        getFragmentManager();
        return new Callback<TournamentCategory[]>() {

            @Override
            public void success(TournamentCategory[] tournamentCategories, Response response) {
                // Within each category whose type equals Z, ignoring case, keeps the tournament
                // with the strictly lowest fee, so a tie keeps the earlier one. For example, fees
                // 5, 3, 3 select the first 3.
                for (TournamentCategory category : tournamentCategories) {
                    if (category.getType().equalsIgnoreCase("Z")) {
                        int entranceFee = Integer.MAX_VALUE;
                        for (Tournament tournament : category.getTournaments()) {
                            if (tournament.getZFee() < entranceFee) {
                                entranceFee = tournament.getZFee();
                                minCostTournament = tournament;
                            }
                        }
                    }
                }
                hideProgressModal();
            }

            @Override
            public void failure(RetrofitError error) {
                // Cleared so that showGameTutorial does nothing after a failed load.
                minCostTournament = null;
                hideProgressModal();
            }
        };
    }

}
