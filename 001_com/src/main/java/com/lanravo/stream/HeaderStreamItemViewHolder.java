/*
 * Binds a HeaderStreamItem to a header row, showing its title and icon and, when the section has
 * matches, a more button that passes the section's filter to the MoreListener given at
 * construction.
 */
package com.lanravo.stream;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

/**
 * ViewHolder to match up with {@link HeaderStreamItem}.
 */
public class HeaderStreamItemViewHolder extends StreamAdapter.ViewHolder {

    ImageView icon;
    TextView  title;
    Button    more;

    private StreamAdapter.MoreListener mListener;

    public HeaderStreamItemViewHolder(View aView, StreamAdapter.MoreListener aListener) {
        super(aView);

        title = ViewUtils.byId(aView, R.id.title);
        icon = ViewUtils.byId(aView, R.id.icon);
        more = ViewUtils.byId(aView, R.id.more);
        mListener = aListener;
    }

    /**
     * Rows are recycled, so both branches set the button's visibility. A total of zero or less
     * hides it, while a total of 7 shows it with 7 formatted into the more-tournaments string.
     */
    @Override public void bind(int pos, AdapterItem item) {
        final HeaderStreamItem header = (HeaderStreamItem) item;

        title.setText(header.title);
        icon.setImageResource(header.icon);
        if (header.total > 0) {
            more.setVisibility(View.VISIBLE);

            Context ctx = itemView.getContext();
            more.setText(ctx.getString(R.string.skz_more_tournaments, header.total));
            more.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View aView) {
                    // A null listener turns the click into a no-op.
                    if (mListener != null) {
                        mListener.launchMore(header.filter);
                    }
                }
            });
        }
        else {
            more.setVisibility(View.GONE);
        }
    }
}
