/*
 * Shows a post-match summary from the MatchSummaryEvent in the arguments: cash won, or z points
 * when there is no cash, a ticketz count only when neither is positive, and a vertical list of the
 * matches. onAttach reads the summary before onCreateView uses it. The button pops this fragment
 * off the back stack and sends the HomeActivity host home.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.ViewUtils;
import com.lanravo.welcomeBack.WelcomeBackItemAdapter;

public class WelcomeBackFragment extends Fragment {
    TextView mCash;
    TextView mTicketz;
    RecyclerView mList;
    MatchSummaryEvent mSummary;

    public static WelcomeBackFragment newInstance(MatchSummaryEvent summary) {
        WelcomeBackFragment frag = new WelcomeBackFragment();
        Bundle b = new Bundle();
        // Stored under "summary", the key onAttach reads back.
        b.putParcelable("summary", summary);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View result = inflater.inflate(R.layout.welcome_back, container, false);

        mCash = ViewUtils.byId(result, R.id.cash);
        mTicketz = ViewUtils.byId(result, R.id.ticketz);
        mList = ViewUtils.byId(result, R.id.matches);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);

        RelativeLayout ticketzLayout = ViewUtils.byId(result, R.id.welcome_back_ticketz_layout);

        // Cash takes priority over z. Cash 3.5 shows $3.50 whatever the z total; with no cash and
        // z 40 the text is z40 on the alternate background and colour; with neither, the cash view
        // is hidden.
        if (mSummary.totalCash > 0) {
            mCash.setText(String.format("$%.2f", mSummary.totalCash));
        } else if (mSummary.totalZ > 0) {
            result.setBackgroundResource(R.drawable.bg_welcome_back);
            mCash.setText("z" + String.valueOf(mSummary.totalZ));
            mCash.setTextColor(getResources().getColor(R.color.z_bottom));
        } else {
            mCash.setVisibility(View.GONE);
        }

        // The ticketz row is shown only when both cash and z are zero or less.
        if (mSummary.totalZ > 0 || mSummary.totalCash > 0 ) {
            ticketzLayout.setVisibility(View.GONE);
        } else {
            mTicketz.setText(String.format("%d", mSummary.totalTicketz));
        }

        WelcomeBackItemAdapter adapter = new WelcomeBackItemAdapter(mSummary.matches);

        mList.setAdapter(adapter);
        LanravoPreferences prefs = LanravoPreferences.instance(getActivity());

        // Outside portrait the list height is fixed at 60 dp per match, so 3 matches give 180 dp
        // converted to pixels.
        if (!prefs.isPortraitOrientation()) {
            int listHeight = (int) (mSummary.matches.size() * TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
            mList.getLayoutParams().height = listHeight;
        }

        ViewUtils.byId(result, R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host to be a HomeActivity.
                getFragmentManager().popBackStack();
                ((HomeActivity)getActivity()).navigateHome();
            }
        });

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read in onAttach so that mSummary is set before onCreateView runs.
        mSummary = getArguments().getParcelable("summary");
    }


}
