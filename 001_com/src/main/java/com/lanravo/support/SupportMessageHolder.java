/*
 * Holds the date, subject and unread views of one support ticket card, and opens that ticket's
 * detail screen when the card is tapped.
 */
package com.lanravo.support;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.SupportMessageDetailsFragment;
import com.lanravo.model.SupportTicket;
import com.lanravo.widget.FontTextView;

public class SupportMessageHolder extends RecyclerView.ViewHolder {

    FontTextView mDate;
    FontTextView mSubject;
    ImageView mUnreadIndicator;

    /**
     * Set by the adapter on each bind and read by the click listener at tap time, so a tap opens
     * the ticket the card currently shows.
     */
    SupportTicket supportTicket;

    public SupportMessageHolder(View itemView) {
        super(itemView);
        mDate = (FontTextView)itemView.findViewById(R.id.skz_message_date);
        mSubject = (FontTextView)itemView.findViewById(R.id.skz_message_subject);
        mUnreadIndicator = (ImageView) itemView.findViewById(R.id.skz_message_unread_indicator);
        // Field initializers run right after super(), so mListener is already assigned when it is
        // attached here.
        itemView.setOnClickListener(mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requires the card's view context to be a HomeActivity, which then navigates to a
            // detail fragment built for this ticket.
            Fragment supportMessageDetailsFragment = SupportMessageDetailsFragment.newInstance(supportTicket);
            ((HomeActivity)v.getContext()).navigateTo(supportMessageDetailsFragment);
        }
    };
}
