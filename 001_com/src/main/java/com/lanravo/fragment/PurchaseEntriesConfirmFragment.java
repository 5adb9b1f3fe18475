/*
 * Shows the result of buying entries from a ticket offer: the offer title, the event name, the
 * entries bought and the remaining entries from the purchase response. The three objects arrive as
 * parcelable arguments set by newInstance and are read back in onCreate, before the view is built.
 * If the user has an email, confirming pops back to the previous screen when the host is
 * HomeActivity. Otherwise it opens a CaptureEmailFragment with this fragment as target. When
 * onAccountSaved is called, two back-stack pops are requested and the home activity switches to
 * the play tab.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.PurchaseEntriesResponse;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.LanravoUserPreferences;

public class PurchaseEntriesConfirmFragment extends BaseHomeFragment implements BackStackMonitor, CaptureEmailFragment.CaptureEmailListener {

    /**
     * Bundle keys shared by newInstance and onCreate; each maps to one parcelable argument.
     */
    private static final String ARG_TICKETOFFER = ".liveevent";
    private static final String ARG_TOURNAMENT = ".tournament";
    private static final String ARG_PURCHASE_RESPONSE = ".purchaseResponse";

    private Tournament.LiveEvent.TicketOffer ticketOffer;
    private PurchaseEntriesResponse purchaseResponse;
    private Tournament tournament;

    private LanravoUserPreferences mPref;

    public static PurchaseEntriesConfirmFragment newInstance(Tournament.LiveEvent.TicketOffer ticketOffer, Tournament tournament, PurchaseEntriesResponse purchaseEntriesResponse) {
        PurchaseEntriesConfirmFragment fragment = new PurchaseEntriesConfirmFragment();
        Bundle args = new Bundle();
        // The bundle is attached before it is filled. The later puts still reach onCreate because
        // the fragment keeps this same Bundle instance.
        fragment.setArguments(args);
        args.putParcelable(ARG_TICKETOFFER, ticketOffer);
        args.putParcelable(ARG_TOURNAMENT, tournament);
        args.putParcelable(ARG_PURCHASE_RESPONSE, purchaseEntriesResponse);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        ticketOffer = args.getParcelable(ARG_TICKETOFFER);
        purchaseResponse = args.getParcelable(ARG_PURCHASE_RESPONSE);
        tournament = args.getParcelable(ARG_TOURNAMENT);

        mPref = LanravoUserPreferences.instance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_purchase_success, container, false);
        TextView tileName = byId(view, R.id.tier_name);
        tileName.setText(ticketOffer.getTitle());
        TextView purchaseAmount = byId(view, R.id.purchase_amount);
        TextView purchasedEntries = byId(view, R.id.purchased_entries);
        TextView totalEntries = byId(view, R.id.total_entries);
        TextView liveEventName = byId(view, R.id.live_event_name);
        liveEventName.setText(tournament.getLiveEvent().getName());
        // The amount and purchased-entries views both show the offer's entry count. The total
        // comes from the server's remaining-entries value.
        purchaseAmount.setText(String.valueOf(ticketOffer.getEntries()));
        purchasedEntries.setText(String.valueOf(ticketOffer.getEntries()));
        totalEntries.setText(String.valueOf(purchaseResponse.getEntriesRemaining()));
        Button button = byId(view, R.id.confirm_button);
        button.setOnClickListener(mOkayListener);
        return view;
    }

    private View.OnClickListener mOkayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            User user = mPref.getUser();

            // An email on the stored user means no capture step is needed, so the screen just
            // closes.
            if (null != user.getEmail()) {
                if (getActivity() instanceof HomeActivity) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                CaptureEmailFragment email = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.DEPOSITOR);
                // Setting this fragment as target gives the dialog a reference to it; this
                // fragment implements the dialog's listener interface.
                email.setTargetFragment(PurchaseEntriesConfirmFragment.this, 0);
                showDialog(email);
            }
        }
    };

    @Override
    public String getTitle() {
        return "Purchase Succeed";
    }

    @Override
    public boolean onBackPressed() {
        // Pops this screen and returns true to report the press as handled.
        getFragmentManager().popBackStack();
        return true;
    }


    private static final String STATE_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
    private static final String STATE_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes a fixed key/value pair before the superclass saves, so the saved Bundle always
        // has at least one entry.
        outState.putString(STATE_KEY, STATE_VALUE);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onAccountSaved() {
        // Requests two pops, removing this screen and the entry beneath it, then switches the home
        // screen to the play tab.
        getFragmentManager().popBackStack();
        getFragmentManager().popBackStack();
        ((HomeActivity) getActivity()).navigateHomeToTab(ReactHomeFragment.Tab.PLAY);
    }
}
