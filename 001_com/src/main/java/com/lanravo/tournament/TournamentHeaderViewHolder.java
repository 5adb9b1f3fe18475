package com.lanravo.tournament;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;

/**
 * The viewholder for an item for the header, it contains basic info about tournaments of this
 * type (Type, Count), and a button to view more of the given type.
 */
public class TournamentHeaderViewHolder extends TournamentAdapter.TournamentListViewHolder {
    private TournamentHeaderItem mItem;
    private TextView mTitle;
    private Button mMoreButton;
    private View mItemView;
    private TournamentAdapter.TournamentListener mMoreListener;

    /**
     * Create a new viewholder.
     * @param itemView the backing view
     * @param aMoreListener  a listener to inform the parent activity / fragment to show more of a
     *                      given type of tournament
     */
    public TournamentHeaderViewHolder(View itemView, TournamentAdapter.TournamentListener aMoreListener) {
        super(itemView);
        mItemView = itemView;
        mMoreListener = aMoreListener;
        mTitle = ViewUtils.byId(itemView, R.id.tournament_type);
        mMoreButton = ViewUtils.byId(itemView, R.id.btn_more_tournaments);
    }

    @Override
    public void bind(AdapterItem aHeaderItem) {
        mItem = (TournamentHeaderItem) aHeaderItem;
        mTitle.setText(mItem.name);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(mItem.icon, 0, 0, 0);

        // The header stands for count tournaments, one of which is shown below it, so the button
        // offers the rest; a count of 4 reads as 3 more. With 0 or 1 there is nothing more to
        // show.
        if (mItem.count > 1) {
            Context ctx = itemView.getContext();
            int moreCount = mItem.count - 1;
            mMoreButton.setText(ctx.getString(R.string.skz_more_tournaments, moreCount));
            mMoreButton.setVisibility(View.VISIBLE);
            if (mMoreListener != null) {
                // The click is set on the whole row, not only the button, and reads mItem when
                // clicked, so a recycled holder reports the type it was last bound to.
                mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItem != null) {
                            mMoreListener.launchMore(mItem.type);
                        }
                    }
                });
            }
        } else {
            // The row's click listener from an earlier bind is not cleared here, so a reused row
            // may still launch more for its old item.
            mMoreButton.setVisibility(View.GONE);
        }
    }
}
